package com.ai.fly.base.service;

import com.ai.fly.utils.froceupgrade.ForceUpgradeServiceImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds ForcedUpgradeService to ForceUpgradeServiceImpl; every buildAxisPoint call builds a new
 * instance and ignores spi.
 */
public final class ForcedUpgradeService$$AxisBinder implements AxisProvider<ForcedUpgradeService> {

  @Override
  public ForcedUpgradeService buildAxisPoint(Class<ForcedUpgradeService> spi) {
    return new ForceUpgradeServiceImpl();
  }
}

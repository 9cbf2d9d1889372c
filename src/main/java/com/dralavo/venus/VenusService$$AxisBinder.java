/*
 * Hands out a new VenusServiceImpl on every buildAxisPoint call, ignoring the class argument.
 */
package com.dralavo.venus;

import app.venus.VenusServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class VenusService$$AxisBinder implements AxisProvider<VenusService>{

	@Override
	public VenusService buildAxisPoint(Class<VenusService> param) {
		return new VenusServiceImpl();
	}
}

package com.ai.bfly.festival;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds FestivalService to app.feast.FestivalServiceImpl; every buildAxisPoint call builds a new instance.
 */
public final class FestivalService$$AxisBinder implements AxisProvider<FestivalService> {

    @Override
    public FestivalService buildAxisPoint(Class<FestivalService> spi) {
        return new app.feast.FestivalServiceImpl();
    }
}

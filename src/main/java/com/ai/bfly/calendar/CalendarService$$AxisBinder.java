package com.ai.bfly.calendar;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds CalendarService to app.calendar.IndiaFestivalService; every buildAxisPoint call builds a new instance.
 */
public final class CalendarService$$AxisBinder implements AxisProvider<CalendarService> {

    @Override
    public CalendarService buildAxisPoint(Class<CalendarService> spi) {
        return new app.calendar.IndiaFestivalService();
    }
}

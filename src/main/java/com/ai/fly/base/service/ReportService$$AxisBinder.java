/*
 * Supplies ReportService through Axis: each buildAxisPoint call returns a new ReportServiceImpl
 * and ignores the requested class.
 */
package com.ai.fly.base.service;


import tv.athena.core.axis.AxisProvider;

public final  class  ReportService$$AxisBinder implements AxisProvider<ReportService>{
    @Override
    public ReportService buildAxisPoint(Class<ReportService> serviceClass) {
        return  new ReportServiceImpl();
    }
}

package mt.service.web;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IWebService to mt.service.web.WebServiceImpl; every buildAxisPoint call builds a new instance.
 */
public final class IWebService$$AxisBinder implements AxisProvider<IWebService> {

    @Override
    public IWebService buildAxisPoint(Class<IWebService> spi) {
        return new mt.service.web.WebServiceImpl();
    }
}

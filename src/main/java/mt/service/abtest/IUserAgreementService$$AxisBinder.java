package mt.service.abtest;

import tv.athena.core.axis.AxisProvider;

/**
 * Binds IUserAgreementService to mt.service.ua.UserAgreementService; every buildAxisPoint call builds a new instance.
 */
public final class IUserAgreementService$$AxisBinder implements AxisProvider<IUserAgreementService> {

    @Override
    public IUserAgreementService buildAxisPoint(Class<IUserAgreementService> spi) {
        return new mt.service.ua.UserAgreementService();
    }
}

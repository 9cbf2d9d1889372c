/*
 * Declares the two notification calls of the mvui service for the Retrofit-based wrapper. The list
 * fetch completes once as a Single, while the unread amount arrives as an Observable of wrapped
 * responses.
 */
package com.ai.fly.user.message;

import com.ai.fly.base.wup.VF.NotificationAmountReq;
import com.ai.fly.base.wup.VF.NotificationAmountRsp;
import com.ai.fly.base.wup.VF.NotificationListReq;
import com.ai.fly.base.wup.VF.NotificationListRsp;

import app.sdk.wup.api.core.ApiAction;
import app.sdk.wup.api.core.ServiceName;
import app.sdk.wup.api.core.ResponseWrapper;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.RetrofitService;

@ServiceName("mvui")
@RetrofitService
public interface MessageRetrofitApi {

    @ApiAction("getNotificationList")
    Single<NotificationListRsp> getNotificationList(NotificationListReq req);

    @ApiAction("getNotificationAmount")
    Observable<ResponseWrapper<NotificationAmountRsp>> getNotificationAmount(NotificationAmountReq req);

}

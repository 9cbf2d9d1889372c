/*
 * Mirrors MessageRetrofitApi in the form the HTTP layer runs. Each method repeats its action and
 * the mvui service name, posts to the root path and sends the request object as the body.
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

import retrofit2.RetrofitInternalService;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @see com.ai.fly.user.message.MessageRetrofitApi
 */
@RetrofitInternalService
public interface MessageRetrofitApi_Internal {


    @ApiAction("getNotificationList")
    @ServiceName("mvui")
    @POST("/")
    Single<NotificationListRsp> getNotificationList(@Body NotificationListReq req);

    /**
     * The amount response stays wrapped in ResponseWrapper, unlike the list call, which returns
     * the bare NotificationListRsp.
     */
    @ApiAction("getNotificationAmount")
    @ServiceName("mvui")
    @POST("/")
    Observable<ResponseWrapper<NotificationAmountRsp>> getNotificationAmount(@Body NotificationAmountReq req);
}

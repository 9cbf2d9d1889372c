package app.share.api;

import android.content.Intent;

import app.common.handler.base.ResponseCallback;
import app.common.share.model.ShareContent;

/**
 * Sharing to TikTok as the app's share client sees it: whether a TikTok app is there, sending a
 * share to it, and reading its answer (the intent TikTok starts the app's entry activity with).
 */
public interface ShareApi {

    boolean hasAvailableTarget();

    boolean handleIntent(Intent request, ResponseCallback response);

    boolean share(ShareContent mediaContent);
}

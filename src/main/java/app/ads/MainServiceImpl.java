/*
 * Implements MainService and is registered as its provider through the ServiceRegister annotation.
 * Each method is a thin forward: it reads a string resource, returns the cached user profile,
 * starts the main or record screen, or looks up a web view or video service through Axis. Those
 * looked-up services are called only when the lookup returns non-null. The class holds no state,
 * so calls may come in any order.
 */
package app.ads;

import android.content.Context;

import com.ai.fly.R;
import com.ai.fly.biz.main.MainActivity;
import com.ai.fly.holi.HoliJsApiModule;
import com.ai.fly.main.MainService;
import com.ai.fly.video.VideoService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.obdelia.webview.api.IWebViewService;

import app.nav.ActivityNavigator;
import app.profile.PushSimpleUserProfile;
import app.web.callback.BitFlags;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.axis.Axis;

@ServiceRegister(serviceInterface = MainService.class)
public class MainServiceImpl implements MainService {
    @Override
    public String getBuildTime() {
        // Uses the context held by RuntimeContext rather than a caller's, so the method needs no
        // arguments.
        return RuntimeContext.getApplicationContext().getString(R.string.build_time);
    }

    @Override
    public PushSimpleUserProfile getSimpleUserProfile() {
        return ProfileCacheUtil.getCachedProfile();
    }

    @Override
    public void start(Context context, String from) {
        MainActivity.Companion.launch(context, from);
    }

    @Override
    public void toJssdkWebView(Context context, String url) {
        IWebViewService webViewService = Axis.Companion.getService(IWebViewService.class);
        // When no web view service is registered, the call returns without opening anything and
        // without reporting it.
        if (webViewService != null) {
            // A new HoliJsApiModule is added on every call, before the page is opened.
            webViewService.addJsApiModule(new HoliJsApiModule());
            webViewService.toJSSupportedWebView(context,
                    url,
                    null,
                    BitFlags.defaultFlags(),
                    true,
                    false,
                    true,
                    false,
                    false,
                    -1,
                    0,
                    0);
        }
    }

    @Override
    public void toLuLuChatPlayVideo(Context context, long videoId) {
        VideoService videoService = Axis.Companion.getService(VideoService.class);
        // Both video forwards drop the request silently when VideoService is not registered.
        if (videoService != null) {
            videoService.toLuLuChatPlayVideo(context, videoId);
        }
    }

    @Override
    public void toLuLuChatChannelList(Context context, long channelId, String channelType) {
        VideoService videoService = Axis.Companion.getService(VideoService.class);
        if (videoService != null) {
            videoService.toLuLuChatChannelList(context, channelId, channelType);
        }
    }

    @Override
    public void toRecordActivity(Context context) {
        // The record screen always gets the fixed source tag "mainActivity", whoever the caller
        // is.
        ActivityNavigator.startRecordActivity(context, "mainActivity");
    }
}

/*
 * Static helpers that open the music store, record, edit and local-video screens. Music store
 * launches go through the Axis service and need an Activity. The other methods build explicit
 * Intents whose extras the target screens read. The two draft launches and the edit launch return
 * without doing anything while the expose service reports that it is exposing.
 */
package app.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bi.baseapi.service.expose.IExposeService;
import com.bi.basesdk.service.ServiceManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.edit.EditActivity;
import com.bi.minivideo.main.camera.localvideo.VideoLocalActivity;
import com.bi.minivideo.main.camera.record.RecordActivity;
import com.bi.musicstorewrapper.IMusicStoreService;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import tv.athena.core.axis.Axis;

public class ActivityNavigator {

    public static void startMusicStore(Context context, int resId, int maxDuration, String sourceFrom) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException;
        // maxDuration is divided by 1000 with integer division, so 15500 becomes 15.
        Axis.Companion.getService(IMusicStoreService.class).start((Activity) context, maxDuration / 1000, null, resId);
    }

    public static void startMusicStoreWithExtra(Context context, int resId, int maxDuration, String sourceFrom, int type) {
        // Makes the same call as startMusicStore; neither type nor sourceFrom reaches the service.
        Axis.Companion.getService(IMusicStoreService.class).start((Activity) context, maxDuration / 1000, null, resId);
    }

    public static void startRecordActivity(Context context, String sourceFrom) {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("source_from", sourceFrom);

        // Slide-in-from-bottom enter animation with no exit animation, passed as the options
        // bundle.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_enter_from_bottom, 0);
        // From Lollipop on, any exception from the launch is printed and swallowed, so a failed
        // start leaves the caller on its current screen; older versions go through ContextCompat
        // without a catch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                context.startActivity(intent, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ContextCompat.startActivity(context, intent, options.toBundle());
        }
    }

    public static void startRecordActivityForDraft(Context context, long draftId) {
        if (ServiceManager.getInstance().getService(IExposeService.class).isExposing()) {
            return;
        }
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("source_from", "99");
        intent.putExtra("KEY_DATA_DRAFT_ID", draftId);
        context.startActivity(intent);
    }

    public static void startRecordActivityForEditDraft(Context context, long draftId) {
        if (ServiceManager.getInstance().getService(IExposeService.class).isExposing()) {
            return;
        }
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("KEY_DATA_DRAFT_ID", draftId);
        // Differs from startRecordActivityForDraft only by this record_from extra.
        intent.putExtra("record_from", "FROM_EDIT_DRAFT");
        intent.putExtra("source_from", "99");
        context.startActivity(intent);
    }

    public static void startEditActivity(Context context, int videoFrom, long draftId) {
        if (ServiceManager.getInstance().getService(IExposeService.class).isExposing()) {
            return;
        }
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("KEY_DATA_VIDEO_FROM", videoFrom);
        // This key is KEY_DATA_DRAF_ID, not the KEY_DATA_DRAFT_ID used for RecordActivity, so the
        // receiving screen must read this exact spelling.
        intent.putExtra("KEY_DATA_DRAF_ID", draftId);

        context.startActivity(intent);
    }

    public static void startEditActivityWithHashTag(Activity context, int videoFrom, long hashTag) {

        // A null Activity returns early; an Activity is required because overridePendingTransition
        // is called after the start.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("KEY_DATA_VIDEO_FROM", videoFrom);
        intent.putExtra("hashTag", hashTag);
        context.startActivity(intent);
        // Called right after startActivity so the slide-in animation replaces the default
        // transition.
        context.overridePendingTransition(R.anim.act_slide_in_to_right, 0);
    }

    public static void startLocalVideoActivity(Context context) {
        Intent intent = new Intent(context, VideoLocalActivity.class);
        context.startActivity(intent);
    }
}

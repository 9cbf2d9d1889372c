/*
 * Turns push payloads into Android notifications, either from a layout template rendered into
 * custom remote views or as a plain title-and-text notification. dealWithTemplateNotification
 * decodes the byte payload, picks a notification id and chooses a route: with no template type it
 * goes to sendDefaultBroadCast; with a template whose layout JSON is already stored it goes
 * straight to sendBroadCast; otherwise it fetches the JSON on a pool thread and builds on the main
 * thread. Both builders read the static config and the badgeCount field set just before them. init
 * must run first, because the badge methods, click intents and custom IM handling use the stored
 * context.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.yy.pushsvc.bridge.ITemplateManager;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.executor.PushThreadPool;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.model.NotifyInfo;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.StringUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * <p/>
 * 通知栏网络模板管理类
 */
public final class TemplateManager implements ITemplateManager {

    private static final String TAG = "TemplateManager";

    /**
     * Static, so every instance and every call reads the same settings; setConfig replaces it for
     * all of them.
     */
    private static TemplateConfig config = new TemplateConfig();
    private static TemplateManager instance;

    /**
     * Set only by the first init call and never changed afterwards; while it is null the badge
     * methods return -100.
     */
    private Context context;
    private PushNotModleUtil pushUtil;
    private CustomMsgHandler customMsgHandler;

    private static final String PUSH_NOTIFICATION_TITLE = "title";
    private static final String PUSH_NOTIFICATION_DESC = "desc";
    private static final String PUSH_NOTIFICATION_PUSHID = "pushId";

    public static final String PUSH_NOTIFICATION_TYPE = "yycustompushtype";
    public static final String PUSH_NOTIFICATION_DATA = "yycustompushdata";
    public static final String PUSH_NOTIFICATION_LARGE_TYPE = "yycustompushlargetype";
    public static final String PUSH_NOTIFICATION_LARGE_DATA = "yycustompushlargedata";

    private static final String TEMPLATE_SKIPLINKMAP = "skiplinkmap";
    private static final String TEMPLATE_CLASSMAP = "classmap";
    private static final String DEFAULT_TITLE = "Hi ~";
    private static final String DEFAULT_DESC = "You got one message";

    /**
     * Shared between dealWithTemplateNotification and the two builders, which read it when they
     * set the notification number and launcher badge.
     */
    private int badgeCount = 0;

    /**
     * Runs when the singleton is first created, putting a TemplateIntercept at the front of the
     * dispatcher's chain.
     */
    private TemplateManager() {
        YYPushMsgDispacher.getInstance().addFirst(new TemplateIntercept());

    }

    /**
     * Returns 0 when badges are disabled, and also when the listener lookup or the listener itself
     * throws, so a failing badge listener never stops the notification.
     */
    private int getBadgeCount(JSONObject object) {
        try {
            if (config.isEnableBadge()) {
                return config.getBadgeCountListener().getBadgeCount(object);
            }
        } catch (Throwable e) {
            PushLog.inst().log(Log.getStackTraceString(e));
        }
        return 0;
    }

    /**
     * Uses notificationId as the broadcast request code, and FLAG_UPDATE_CURRENT updates the
     * extras of an existing matching PendingIntent. Dismissing the notification therefore reports
     * the latest payload, msgId and channel type for that id to NotificationCancelReceiver.
     */
    private PendingIntent getCancleIntent(String payload, int notificationId, long msgId, String type) {
        Intent intent = new Intent(context, NotificationCancelReceiver.class);
        intent.setAction("com.yy.pushsvc.template.NotificationCancelReceiver");
        intent.putExtra("msgId", msgId);
        intent.putExtra("payload", payload);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("channelType", type);
        PendingIntent cancelPI = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return cancelPI;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the second check inside the lock stops two racing threads from each constructing one.
     */
    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a custom-view notification from the normal template JSON and, if present, the large
     * template JSON. On SDK 21 and below it hands off to sendDefaultBroadCast at once. It also
     * falls back when the normal template does not parse into a view. The notification is built
     * here but not posted with notify; it is passed with its id to handlePushImages.
     */
    private void sendBroadCast(Context context, String modleJson, JSONObject mPushModel, String largeModleJson, int notificationId, boolean ishasPushCustomLargeJson, long msgId, String type, int priority) {


        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= Build.VERSION_CODES.LOLLIPOP) {/* 5.0及以下sdk */
            sendDefaultBroadCast(context, mPushModel, notificationId, msgId, type);
            return;
        }
        YYPushCustomViewUtil pushCustomViewUtil = new YYPushCustomViewUtil();


        // Checked after the SDK branch, so on old SDKs a null model reaches sendDefaultBroadCast,
        // whose catch block absorbs the failure.
        if (null == mPushModel) {
            return;
        }

        String title;
        String desc;
        ViewEntity customTextEntity;
        ViewEntity customTextEntityExp = null;
        try {
            title = mPushModel.optString(PUSH_NOTIFICATION_TITLE);
            desc = mPushModel.optString(PUSH_NOTIFICATION_DESC);
            // The false flag marks this as the normal view. The same util object is initialized
            // again below with true for the large view, so the normal view must be parsed before
            // that second init.
            pushCustomViewUtil.init(mPushModel.optString(PUSH_NOTIFICATION_PUSHID), msgId, type, notificationId, mPushModel, context, false, modleJson, config.getImgFailCallback());
            customTextEntity = pushCustomViewUtil.parsePushCustomContent();
            if (null == customTextEntity) {
                sendDefaultBroadCast(context, mPushModel, notificationId, msgId, type);
                return;
            }
            // The large view is optional: if its parse returns null, the notification keeps only
            // the normal content view.
            if (ishasPushCustomLargeJson) {
                pushCustomViewUtil.init(mPushModel.optString(PUSH_NOTIFICATION_PUSHID), msgId, type, notificationId, mPushModel, context, true, largeModleJson, config.getImgFailCallback());
                customTextEntityExp = pushCustomViewUtil.parsePushCustomContent();
            }

            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context, null);

            if (customTextEntityExp != null) {
                compatBuilder.setCustomBigContentView(customTextEntityExp.mRemoteView);
                // SDK is already above LOLLIPOP at this point, so the config flag alone decides
                // whether the large view doubles as the heads-up view.
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && config.isEnableCustomHeadsUpContentView()) {
                    compatBuilder.setCustomHeadsUpContentView(customTextEntityExp.mRemoteView);
                }

            }
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), config.getLargeIconResourceId());
            compatBuilder.setCustomContentView(customTextEntity.mRemoteView);
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setPriority(priority);
            compatBuilder.setOngoing(false);
            compatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            compatBuilder.setContentTitle(title);
            compatBuilder.setContentText(desc);
            compatBuilder.setLargeIcon(icon);
            compatBuilder.setAutoCancel(false);
            compatBuilder.setSmallIcon(config.getSmallIconResourceId());
            // Dismissal sends the full payload JSON so the cancel receiver can report it.
            compatBuilder.setDeleteIntent(getCancleIntent(mPushModel.toString(), notificationId, msgId, type));

            // setNumber and the launcher badge both use the badgeCount field, which the caller has
            // just set from this push's payload.
            if (config.isEnableBadge()) {
                compatBuilder.setNumber(badgeCount);
                compatBuilder.setBadgeIconType(1);
                BadgeUtil.addBadge(this.context, badgeCount);
            }

            compatBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            /*android 8.0后需要设置渠道名称*/
            if (sdkVersion >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                compatBuilder.setChannelId("channelId");
            }

            Notification notification = compatBuilder.build();
            /*从网络下载图片绑定到到view上*/
            pushCustomViewUtil.handlePushImages(notification, notificationId);
            PushLog.inst().log("TemplateManager-sendBroadCast//payload=" + mPushModel.toString());
        } catch (Throwable v) {
            PushLog.inst().log("TemplateManager-sendBroadCast.erro=" + v);
        }
    }

    /**
     * Plain notification path. notiType is the notification id, used both as the PendingIntent
     * request code and in notify. A missing title or desc falls back to the default strings.
     */
    private void sendDefaultBroadCast(Context context, JSONObject mPushModel, int notiType, long msgId, String type) {
        try {
            String title = mPushModel.optString(PUSH_NOTIFICATION_TITLE, DEFAULT_TITLE);
            String desc = mPushModel.optString(PUSH_NOTIFICATION_DESC, DEFAULT_DESC);
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context, null);
            Intent intenalIntent = getClassIntent(mPushModel, notiType, msgId, type);
            // With no click intent, for example because getClassIntent caught an error, nothing is
            // shown, so a notification never appears without a tap action.
            if (intenalIntent == null) {
                return;
            }
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a
            // tap delivers this push's extras rather than an older one's.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notiType, intenalIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), config.getLargeIconResourceId());
            compatBuilder.setContentIntent(pendingIntent);
            compatBuilder.setWhen(System.currentTimeMillis());
            compatBuilder.setOngoing(false);
            compatBuilder.setContentTitle(title);
            compatBuilder.setContentText(desc);
            compatBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            compatBuilder.setLargeIcon(icon);
            compatBuilder.setAutoCancel(false);
            compatBuilder.setSmallIcon(config.getSmallIconResourceId());
            compatBuilder.setDeleteIntent(getCancleIntent(mPushModel.toString(), notiType, msgId, type));

            if (config.isEnableBadge()) {
                compatBuilder.setNumber(badgeCount);
                compatBuilder.setBadgeIconType(1);
                BadgeUtil.addBadge(this.context, badgeCount);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            /*android 8.0后需要设置渠道名称，*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_HIGH);
                notificationManager1.createNotificationChannel(notificationChannel);
                compatBuilder.setChannelId("channelId");
            }
            // notify with an id still on screen replaces that notification;
            // dealWithTemplateNotification also cancels the id first.
            notificationManager.notify(notiType, compatBuilder.build());
            PushLog.inst().log("TemplateManager-sendDefaultBroadCast//payload=" + mPushModel.toString());

        } catch (Throwable v) {
            PushLog.inst().log("TemplateManager-sendDefaultBroadCast.erro=" + v);
        }

    }

    /**
     * Returns -100 before init has stored a context and 0 otherwise; the count is passed straight
     * to BadgeUtil.
     */
    public int addBadgeCount(int count) {
        if (context == null) {
            PushLog.inst().log("TemplateManager- addBadgeCount: ctx is null!");
            return -100;
        }
        BadgeUtil.addBadge(context, count);
        return 0;
    }

    public int clearBadgeCount() {
        if (context == null) {
            PushLog.inst().log("TemplateManager- clearBadgeCount: ctx is null!");
            return -100;
        }
        BadgeUtil.clearCount(context);
        return 0;
    }


    /**
     * Packs the IM message fields into a Bundle for CustomMsgHandler. Before init has created the
     * handler, the message is only logged as an error and dropped.
     */
    public void dealWithCustomImMsg(String payload, long uid, String uuid, int delayTime, int priority) {

        if (customMsgHandler != null) {
            Bundle data = new Bundle();
            data.putString("payload", payload);
            data.putLong("uid", uid);
            data.putString("uuid", uuid);
            data.putInt("delayTime", delayTime);
            data.putInt("priority", priority);
            customMsgHandler.showNotification(data);
        } else {
            Log.e(TAG, "dealWithCustomImMsg: customMsgHandler is null");
        }

    }

    /**
     * Returns true once a route has been started, even on the async path where the template fetch
     * or build may still fail later. It returns false for a missing or empty payload, bad JSON or
     * any other error before that point.
     */
    public boolean dealWithTemplateNotification(final Context ctx, Intent intent) {
        boolean result = false;
        try {
            //通知展示模板通知
            String channelType = intent.getStringExtra("ChannelType");
            byte[] payload = intent.getByteArrayExtra("payload");
            long msgId = intent.getLongExtra("MsgID", 0);
            // With no priority extra, the notification uses PRIORITY_MAX.
            int notificationPriority = intent.getIntExtra("notification_priority", Notification.PRIORITY_MAX);
            int tempNotificationId = NotificationUtil.createNotificationId(msgId);
            // A missing payload extra gives null here, and the String constructor then throws; the
            // catch below turns that into a false result.
            String payloadStr = new String(payload, "UTF-8");
            PushLog.inst().log("TemplateManager.dealWithTemplateNotification, payloadStr=" + payloadStr);
            if (TextUtils.isEmpty(payloadStr)) {
                throw new Exception("payload is null, unSupport template notification!");
            }
            final JSONObject payloadObj = new JSONObject(payloadStr);
            // The count is kept in a field rather than passed on. On the async path the field is
            // set again from this push's count just before the notification is built.
            final int pushBadgeCount = getBadgeCount(payloadObj);
            badgeCount = pushBadgeCount;
            // An optional notificationUid overrides the msgId-derived id, so later pushes with the
            // same uid replace one notification instead of stacking. Zero or absent keeps the
            // msgId id.
            long notificationUid = payloadObj.optLong("notificationUid");
            if (notificationUid > 0) {
                tempNotificationId = NotificationUtil.createNotificationId(notificationUid);
            }
            PushLog.inst().log("TemplateManager.dealWithTemplateNotification, tempNotificationId=" + tempNotificationId);
            // Removes any notification already shown under this id before the new one is built.
            NotificationUtil.cancleNotification(ctx, tempNotificationId);
            final int notifyId = tempNotificationId;
            final int priority = notificationPriority;
            // optInt gives 0 when the type key is absent or not numeric, so such payloads take the
            // default path. For example, {"yycustompushtype":0} passes isTemplateNotification but
            // is still shown plainly here.
            final int modelId = payloadObj.optInt(PUSH_NOTIFICATION_TYPE);
            if (modelId <= 0) {
                sendDefaultBroadCast(ctx, payloadObj, tempNotificationId, msgId, channelType);
            } else {
                int largeModelId = payloadObj.optInt(PUSH_NOTIFICATION_LARGE_TYPE);
                JSONObject mPushLargeModel = payloadObj.optJSONObject(PUSH_NOTIFICATION_LARGE_DATA);
                // The large view is used only when both a positive large type and a large data
                // object are present; either one alone is ignored.
                boolean hasLargeModel = largeModelId > 0 && mPushLargeModel != null;

                final PushNotModleUtil modleUtil = PushNotModleUtil.getInstance(ctx);
                final String modleJson = modleUtil.getFromData(String.valueOf(modelId));
                String largeModelJson = hasLargeModel ? modleUtil.getFromData(String.valueOf(largeModelId)) : "";

                // Fetch when any needed layout is missing: the normal JSON, or, if a large view is
                // wanted, either of the two. With hasLargeModel false, an empty largeModelJson (""
                // from above) does not trigger a fetch.
                if (hasLargeModel ? StringUtil.isNullOrEmpty(modleJson) || StringUtil.isNullOrEmpty(largeModelJson) : StringUtil.isNullOrEmpty(modleJson)) {
                    final boolean notifyHasLarge = hasLargeModel;
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getSyncModleJson runs on the pool thread because it may block.
                                // The result is handed to the main thread for building, where
                                // sendBroadCast still falls back to the default if the layout does
                                // not parse.
                                String syncModleJson = modleUtil.getSyncModleJson(String.valueOf(modelId));
                                String syncLargeModleJson = notifyHasLarge ? modleUtil.getSyncModleJson(String.valueOf(largeModelId)) : "";
                                PushLog.inst().log("TemplateManager- ReGetModleJson modleJson:" + syncModleJson + "/largeModleJson=" + syncLargeModleJson);
                                final String largeResult = syncLargeModleJson;
                                PushThreadPool.getPool().executeOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restores this push's count just before building, because
                                        // another push handled in the meantime may have
                                        // overwritten the shared field.
                                        badgeCount = pushBadgeCount;
                                        sendBroadCast(ctx, syncModleJson, payloadObj, largeResult, notifyId, notifyHasLarge, msgId, channelType, priority);
                                    }
                                }, 0);
                            } catch (Throwable e) {
                                PushLog.inst().log("TemplateManager- ReGetModleJson exception:" + e);
                                // If the fetch throws, the plain notification is shown from the
                                // pool thread instead of the main thread.
                                badgeCount = pushBadgeCount;
                                sendDefaultBroadCast(ctx, payloadObj, notifyId, msgId, channelType);
                            }
                        }
                    });
                } else {
                    PushLog.inst().log("TemplateManager- dealWithTemplateNotification modleJson:" + modleJson + "/largeModleJson=" + largeModelJson);
                    sendBroadCast(ctx, modleJson, payloadObj, largeModelJson, notifyId, hasLargeModel, msgId, channelType, priority);
                }
            }
            result = true;
        } catch (Throwable e) {
            PushLog.inst().log("TemplateManager.dealWithTemplateNotification :" + Log.getStackTraceString(e));

        }
        return result;
    }

    /**
     * Builds the tap intent from the payload's custom data. Only the last key iterated in
     * skiplinkmap supplies skipLink, so a map with several entries keeps just one of them; without
     * custom data skipLink stays "". Any exception is logged and null is returned, so the caller
     * shows nothing.
     */
    public Intent getClassIntent(JSONObject mPushModel, int notiType, long msgId, String type) {
        Intent open_intent = null;
        try {
            JSONObject customData = mPushModel.optJSONObject(PUSH_NOTIFICATION_DATA);
            String skipLink = "";
            if (customData != null) {
                JSONObject skiplinkmapJson = customData.optJSONObject(TEMPLATE_SKIPLINKMAP);
                if (null != skiplinkmapJson) {
                    Iterator<String> keys = skiplinkmapJson.keys();
                    while (keys.hasNext()) {
                        skipLink = skiplinkmapJson.getString(keys.next());
                    }
                }
            }

            String pushId = mPushModel.optString(PUSH_NOTIFICATION_PUSHID);

            open_intent = ClickIntentUtil.getLuluboxIntent(context,
                    mPushModel.toString(), skipLink, pushId, notiType, msgId, type);

        } catch (Throwable v) {
            PushLog.inst().log("TemplateManager- getClassIntent: " + Log.getStackTraceString(v));

        }

        return open_intent;
    }

    public TemplateConfig getConfig() {
        return config;
    }

    /**
     * The first call stores the context, creates the IM handler and initializes the template store
     * with projectId. Later calls ignore their context and projectId but still start another async
     * template refresh.
     */
    public TemplateManager init(final Context context, String projectId) {
        if (this.context == null) {
            this.context = context;

            customMsgHandler = new CustomMsgHandler(context);

            pushUtil = PushNotModleUtil.getInstance(context).init(projectId);


        }
        pushUtil.asyncInitModleJson();
        return this;
    }

    /**
     * True only when the type key is present, whatever its value. Missing payloads, empty strings
     * and JSON parse errors are logged and give false.
     */
    public boolean isTemplateNotification(Intent intent) {
        try {
            byte[] payload = intent.getByteArrayExtra("payload");
            String payloadStr = new String(payload, "UTF-8");
            if (TextUtils.isEmpty(payloadStr)) {
                throw new Exception("payload is null, unSupport template notification!");
            }
            final JSONObject payloadObj = new JSONObject(payloadStr);
            return payloadObj.has(PUSH_NOTIFICATION_TYPE);
        } catch (Throwable e) {
            PushLog.inst().log("TemplateManager- isTemplateNotification: " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Same -100 before init and 0 after, as for addBadgeCount.
     */
    public int reduceBadgeCount(int count) {
        if (context == null) {
            PushLog.inst().log("TemplateManager- reduceBadgeCount: ctx is null!");
            return -100;
        }
        BadgeUtil.reduceBadgeCount(context, count);
        return 0;
    }

    public void setConfig(TemplateConfig config) {
        this.config = config;
    }

    /**
     * Shows the plain notification for an arbitrary NotifyInfo, with the id taken from its msgid.
     * A null info or unparsable payload is only logged, so nothing is shown.
     */
    @Override
    public void showDefaultNotification(Context context, NotifyInfo info) {
        try {
            if (null == info) {
                throw new Exception("NotifyInfo is Null");
            }
            int notiType = NotificationUtil.createNotificationId(info.msgid);
            JSONObject payloadObj = new JSONObject(info.payload);

            sendDefaultBroadCast(context, payloadObj, notiType, info.msgid, info.channel);
        } catch (Throwable e) {
            PushLog.inst().log("TemplateManager- showDefaultNotification: " + Log.getStackTraceString(e));
        }

    }
}

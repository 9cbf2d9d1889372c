/*
 * Drives automated UI exercise on snapshot builds. startAutoTest waits 20 seconds, then
 * postAllSteps starts four self-posting loops: runTasks every 60 seconds, simulateTouchLoop every
 * interval milliseconds, scheduleMainLoop every 5 seconds, and startMainActivity, which checks
 * again every 10 seconds until the app is in the background. The first three loops save
 * runGeneration when posted and stop posting once stopped is set or a newer start has raised the
 * generation. Each touch pass finds the resumed activity through reflection and sends a synthetic
 * tap or swipe to its decor view. The task list is static and shared by all instances, with its
 * builder kept in tasksOwner.
 */
package app.feedback.autotest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.ai.fly.base.BaseApplication;
import com.ai.fly.main.MainService;
import com.dralavo.commonutil.system.RuntimeContext;

import f.s.layout.ScreenUtils;
import app.log.Logger;
import app.common.util.thread.ThreadUtils;
import app.util.permission.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import tv.athena.core.axis.Axis;

public class AutoTestController {
    /**
     * Uptime-based clock for synthetic event times; set on the first touch pass and advanced for
     * every event, so each event's time is later than the last.
     */
    public long startTime;
    /**
     * Gap in milliseconds between synthetic events and between touch passes; simulateTouchLoop
     * raises anything below 200 to 200, so the default 0 becomes 200.
     */
    public long interval;

    /**
     * Context for MainService starts and target of touch dispatch; findForegroundActivity replaces
     * it on every touch pass.
     */
    public Activity activity;
    /**
     * versionName read once in the constructor; a null value makes isSnapshotBuild false, so the
     * auto test never starts.
     */
    public final String version;
    public boolean stopped = false;
    /**
     * Raised by each startAutoTest. A posted loop compares its saved value with this, so loops
     * from an earlier start end at their next wake-up.
     */
    private int runGeneration;

    /**
     * Static; holds the list of the controller that last built it, and its running index.
     */
    public static ArrayList<Task2> tasks;
    /**
     * Running sum of task weights used by addTask to give out order and offset.
     */
    public static int scheduleIndex;
    /**
     * Controller that built the static list; getTasks rebuilds it when a different instance asks.
     */
    private static AutoTestController tasksOwner;

    public AutoTestController(Activity activity) {
        this.activity = activity;
        version = readVersionName();
    }

    /**
     * Opens the main page once the app is in the background, otherwise checks again later.
     */
    public final void startMainActivity() {
        // This retry is not checked against stopped or runGeneration. It ends only when the
        // context is not a BaseApplication or the app is in the background and the main page has
        // been opened.
        Context context = RuntimeContext.getContext();
        if (context == null || !(context instanceof BaseApplication)) {
            return;
        }

        if (((BaseApplication) context).getAppIsBackGround()) {
            Logger.info("AutoTestController, background start main");
            Axis.Companion.getService(MainService.class)
                    .start(activity, "http://app.example?r=web/unsupport&action=main/main");
        } else {
            ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainActivity();
                }
            }, 10 * 1000);
        }
    }

    /**
     * Posts itself every 5 seconds and calls noop, whose body is empty, until stopped or a newer
     * start.
     */
    public final void scheduleMainLoop() {
        noop();
        final int gen = runGeneration;
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AutoTestController.this.stopped || gen != runGeneration) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    return;
                }
                scheduleMainLoop();
            }
        }, 5 * 1000);
    }

    /**
     * Trigger touch event.
     */
    public final void simulateTouchLoop() {
        // On a non-snapshot build nothing is scheduled, so the touch loop never begins.
        if (!isSnapshotBuild()) {
            return;
        }

        // Set only once; later passes continue from the advanced value. A swipe adds four
        // intervals while one pass lasts one interval, so event times can move ahead of real
        // uptime.
        if (startTime <= 0) {
            startTime = SystemClock.uptimeMillis();
        }

        if (interval < 200) {
            interval = 200;
        }

        // Refreshes the activity before posting; the runnable reads the field when it runs.
        findForegroundActivity();
        final int gen = runGeneration;
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // a single tap most of the time, a short swipe otherwise
                boolean need = SystemClock.uptimeMillis() % 10 >= 3;
                if (need) {
                    // The factor (ms % 99 + 1) lies in 1–99 and is multiplied by width / 100 in
                    // integer steps. Example: width 1080 gives a 10 px step, so a factor of 37
                    // gives x = 370.
                    int startX = (int) (System.currentTimeMillis() % 99 + 1) * (ScreenUtils.INSTANCE.getScreenWidth() / 100);
                    int startY = (int) ((System.currentTimeMillis() + SystemClock.uptimeMillis()) % 99 + 1) * (ScreenUtils.INSTANCE.getScreenHeight() / 100);
                    MotionEvent ev = MotionEvent.obtain(startTime, startTime, MotionEvent.ACTION_DOWN,
                            startX, startY, 0);
                    // A tap is a down at startTime and an up at the same point one interval later.
                    final long downTime = startTime;
                    startTime += interval;
                    MotionEvent ev2 = MotionEvent.obtain(downTime, startTime, MotionEvent.ACTION_UP,
                            startX, startY, 0);
                    if (activity != null) {
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev);
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev2);
                    }
                    ev.recycle();
                    ev2.recycle();

                } else {
                    // sc is read again and may differ from the value that chose a swipe. 0–1 sets
                    // up, 2–5 down, 6–7 left and 8–9 right, so each value from 0 to 9 matches
                    // exactly one flag.
                    int sc = (int) (SystemClock.uptimeMillis() % 10);
                    boolean up = sc < 2;
                    boolean down = sc >= 2 && sc <= 5;
                    boolean left = sc > 5 && sc <= 7;
                    boolean right = sc > 7 && sc <= 9;
                    int x0 = (int) (System.currentTimeMillis() % 99 + 1) * (ScreenUtils.INSTANCE.getScreenWidth() / 100);
                    int y0 = (int) ((System.currentTimeMillis() + SystemClock.uptimeMillis()) % 99 + 1) * (ScreenUtils.INSTANCE.getScreenHeight() / 100);
                    int radius = 20;
                    MotionEvent ev0 = MotionEvent.obtain(startTime, startTime, MotionEvent.ACTION_DOWN, x0, y0, 0);
                    final long downTime = startTime;
                    int x1;
                    int y1;
                    int x2;
                    int y2;
                    int moveX = -1;
                    int moveY;
                    // The "up" branch adds positive dp offsets to y: points at y0 plus dp(10),
                    // dp(20) and dp(40). The other branches use the same offsets, negated or on x.
                    if (up) {
                        y1 = ScreenUtils.INSTANCE.dpToPx(radius / 2) + y0;
                        y2 = ScreenUtils.INSTANCE.dpToPx(radius) + y0;
                        moveY = y0 + ScreenUtils.INSTANCE.dpToPx(radius * 2);
                        moveX = x0;
                        x2 = x0;
                        x1 = x0;
                    } else if (down) {
                        y1 = ScreenUtils.INSTANCE.dpToPx(-radius / 2) + y0;
                        y2 = ScreenUtils.INSTANCE.dpToPx(-radius) + y0;
                        moveY = y0 + ScreenUtils.INSTANCE.dpToPx(-radius * 2);
                        x2 = x0;
                        moveX = x0;
                        x1 = x0;
                    } else if (left) {
                        x1 = ScreenUtils.INSTANCE.dpToPx(-radius / 2) + x0;
                        x2 = ScreenUtils.INSTANCE.dpToPx(-radius) + x0;
                        moveX = x0 + ScreenUtils.INSTANCE.dpToPx(-radius * 2);
                        y2 = y0;
                        y1 = y0;
                        moveY = y0;
                    } else if (right) {
                        x1 = ScreenUtils.INSTANCE.dpToPx(radius / 2) + x0;
                        x2 = ScreenUtils.INSTANCE.dpToPx(radius) + x0;
                        moveX = x0 + ScreenUtils.INSTANCE.dpToPx(radius * 2);
                        y2 = y0;
                        y1 = y0;
                        moveY = y0;
                    } else {
                        moveY = -1;
                        x1 = -1;
                        x2 = -1;
                        y2 = -1;
                        y1 = -1;
                    }

                    // With interval 200 and a down at t, the moves fall at t+200, t+400 and t+600
                    // and the up at t+800.
                    startTime += interval;
                    MotionEvent ev1 = MotionEvent.obtain(downTime, startTime, MotionEvent.ACTION_MOVE, x1, y1, 0);
                    startTime += interval;
                    MotionEvent ev2 = MotionEvent.obtain(downTime, startTime, MotionEvent.ACTION_MOVE, x2, y2, 0);
                    startTime += interval;
                    MotionEvent ev3 = MotionEvent.obtain(downTime, startTime, MotionEvent.ACTION_MOVE, moveX, moveY, 0);
                    startTime += interval;
                    MotionEvent ev4 = MotionEvent.obtain(downTime, startTime, MotionEvent.ACTION_UP, moveX, moveY, 0);


                    // A null activity skips dispatch, but all five events are still recycled.
                    if (activity != null) {
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev0);
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev1);
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev2);
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev3);
                        activity.getWindow().getDecorView().dispatchTouchEvent(ev4);
                    }
                    ev0.recycle();
                    ev1.recycle();
                    ev2.recycle();
                    ev3.recycle();
                    ev4.recycle();
                }

                // Checked after dispatch, so a pass already queued when stopAutoTest runs still
                // sends its gesture once.
                if (AutoTestController.this.stopped || gen != runGeneration) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    return;
                }
                simulateTouchLoop();
            }
        }, interval);
    }


    /**
     * Unit of work run by runTasks; addTask sets order and offset from the weights, and runTasks
     * counts each run in runCount.
     */
    public static abstract class Task2 implements Runnable {
        public int order;
        public int offset;
        public int runCount = 0;

        @Override
        public void run() {
            execute();
        }

        public int weight() {
            return 1;
        }

        public abstract void execute();
    }

    /**
     * Needs the static list to exist, which getTasks creates before its first addTask. Example: a
     * first task of weight 3 gets order 0 and offset 3; with scheduleIndex at 4, a weight-1 task
     * gets order 5 and offset 5.
     */
    public final void addTask(Task2 task) {
        if (task == null) {
            return;
        }

        int weight = task.weight();
        task.order = scheduleIndex == 0 ? 0 : scheduleIndex + 1;
        task.offset = scheduleIndex = scheduleIndex + weight;

        tasks.add(task);
    }

    /**
     * Returns null when there is no activity or the package lookup throws.
     */
    public final String readVersionName() {
        String verName = null;

        if (activity == null) {
            return verName;
        }

        try {
            verName = activity.getApplication().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }


    /**
     * Built once per controller that runs tasks; later calls from it get the same list with its
     * counts.
     */
    public final ArrayList<Task2> getTasks() {
        // A call from another instance resets scheduleIndex and replaces the list, so tasks and
        // run counts of the earlier owner are no longer used.
        if (tasks != null && tasksOwner == this) {
            return tasks;
        }

        scheduleIndex = 0;
        tasks = new ArrayList<>();
        tasksOwner = this;
        addTask(createStartTask());
        // Trace: the start task has weight 3 and gets order 0 and offset 3, then this step moves
        // scheduleIndex to 4.
        scheduleIndex++;

        return tasks;
    }


    /**
     * Picks the resumed activity from ActivityThread and closes it if it is an ad activity.
     */
    @SuppressLint("PrivateApi")
    public final void findForegroundActivity() {
        // Each record whose paused flag is false overwrites this.activity, so with several the
        // last one seen wins; a record with a null activity leaves the field null. Only the listed
        // reflection exceptions are caught.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    this.activity = activity;
                    if (activity != null) {
                        String clsName = activity.getClass().getName();
                        if (!TextUtils.isEmpty(clsName) && clsName.contains("gms.ads.AdActivity")) {
                            activity.finish();
                        }
                    }
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public final Task2 createStartTask() {
        return new Task2() {
            @Override
            public void execute() {
                // elapsedRealtime is never negative, so the remainder is 0, 1 or 2 and one of the
                // three start targets is always chosen.
                int afterStartTimes = (int) (SystemClock.elapsedRealtime() % 3);
                Logger.info("AutoTestControllercurrTime % StartCount = " + afterStartTimes);
                switch (afterStartTimes) {
                    case 0:
                        Axis.Companion.getService(MainService.class).start(activity,
                                "http://app.example?r=web/unsupport&action=main/main");
                        Logger.info("AutoTestControllercurrTime % StartCount = " + afterStartTimes + "， main");
                        break;
                    case 1:
                        Axis.Companion.getService(MainService.class).toRecordActivity(activity);
                        Logger.info("AutoTestControllercurrTime % StartCount = " + afterStartTimes + "， record page");
                        break;
                    case 2:
                        Axis.Companion.getService(MainService.class).start(activity,
                                "http://app.example?r=web/unsupport&action=main/main&ext_target_tab=tab_me");
                        Logger.info("AutoTestControllercurrTime % StartCount = " + afterStartTimes + "， main video TAB");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int weight() {
                // Advances scheduleIndex by 3 in addTask instead of the default 1.
                return 3;
            }
        };
    }

    public final boolean isSnapshotBuild() {
        // Case-insensitive substring check. Example: "2.1.0-SNAPSHOT" gives true; null gives
        // false.
        return version == null ? false : version.toLowerCase(Locale.US).contains("snapshot");
    }

    public final void runTasks() {
        // Tasks run one after another on the caller's thread: the first run from postAllSteps'
        // executor, later runs from the main handler. A task that throws stops the next run from
        // being scheduled.
        ArrayList<Task2> list = getTasks();

        for (Task2 task : list) {
            task.run();

            task.runCount++;
            Log.i("AutoTestController", task.toString() + " run times:" + task.runCount);
        }

        final int gen = runGeneration;
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AutoTestController.this.stopped || gen != runGeneration) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    return;
                }
                noop();
                runTasks();
            }
        }, 60 * 1000);
    }

    public void startAutoTest() {
        // Returns silently on a non-snapshot build. Otherwise it shows a toast, clears stopped,
        // and raises the generation so loops from an earlier start end instead of running twice.
        if (!isSnapshotBuild()) {
            return;
        }
        ToastUtil.show("20秒后开始自动化测试");
        stopped = false;
        final int gen = ++runGeneration;
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AutoTestController.this.stopped || gen != runGeneration) {
                    ThreadUtils.getMainHandler().removeCallbacks(this);
                    return;
                }
                postAllSteps();
            }
        }, 20 * 1000);
    }

    public void stopAutoTest() {
        // Only sets the flag; each loop sees it at its next wake-up, and queued runnables wait
        // until then.
        stopped = true;
    }

    public final void postAllSteps() {
        // runTasks runs its tasks at once and then schedules; the three loops after it only post
        // their first step or check.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                runTasks();
                simulateTouchLoop();
                startMainActivity();
                scheduleMainLoop();

            }
        });
    }

    public final void noop() {

    }
}

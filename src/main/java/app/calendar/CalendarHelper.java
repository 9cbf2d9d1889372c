/*
 * Manages one calendar owned by the app in the Android Calendar provider, along with the events in
 * it. The calendar is found by a fixed account name plus the account type from getAccountType. Its
 * row id is cached in the static calendarId, which addEvent fills through getOrCreateCalendarId
 * and deleteCalendars resets to -1 after rows are removed. addEvent writes an event and then a
 * reminder tied to the new event id. deleteEvent and queryEvents read events back, and queryEvents
 * maps them to FeastInfo. All provider access goes through the given Context's ContentResolver.
 */
package app.calendar;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.bi.basesdk.AppService;

import app.feast.FeastInfo;
import app.filecache.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import tv.athena.core.axis.Axis;

public class CalendarHelper {

    /**
     * Cached provider _id of the app calendar, where any negative value means not yet known;
     * addEvent fills it and deleteCalendars sets it back to -1.
     */
    public static int calendarId = -1;

    /**
     * The account type is shared by creation, lookup and deletion, so all three must agree for the
     * calendar to be found again. A version code that fails to parse keeps the default 1 and so
     * yields LOCAL. A code such as "600" instead takes the AppService package name, or a fixed
     * package string when no service is registered.
     */
    public static String getAccountType() {
        String accountType;
        String versionCodeStr = DeviceInfo.getVersionCodeStr();
        int versionCode = 1;
        try {
            versionCode = Integer.parseInt(versionCodeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionCode <= 512) {
            accountType = "LOCAL";
        } else {
            AppService service = Axis.Companion.getService(AppService.class);
            accountType = service != null ? service.pkgName() : "com.ai.bfly";
        }
        return accountType;
    }

    /**
     * The name comes from AppService.appName(), falling back to a fixed string when the service is
     * not registered.
     */
    public static String getCalendarDisplayName() {
        AppService service = Axis.Companion.getService(AppService.class);
        if (service != null) {
            return service.appName();
        }
        return "VFly";
    }

    /**
     * Uses the same source as getCalendarDisplayName, so the stored NAME and the display name
     * always match.
     */
    public static String getCalendarName() {
        AppService service = Axis.Companion.getService(AppService.class);
        if (service != null) {
            return service.appName();
        }
        return "VFly";
    }

    // 创建一个日历账号
    public static long createCalendar(Context context) {
        // Builds a calendar row in the device's current default time zone that is visible, syncs
        // events and grants owner access, so events can be inserted into it.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, getCalendarName());
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "Best Festival Wishes");
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, getAccountType());
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, getCalendarDisplayName());
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#FFA400"));
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "Best Festival Wishes");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The Calendar provider accepts inserts into Calendars only from a sync adapter. The URI
        // therefore marks the caller as one and repeats the account name and type, which must
        // match the values above.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Best Festival Wishes")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, getAccountType())
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the row id at the end of the result URI, for example 7 from .../calendars/7, or
        // -1 when the provider returns null.
        long id = result == null ? -1 : ContentUris.parseId(result);

        return id;
    }

    // 添加日历事件
    public static boolean addEvent(Context context, String title,
                                   String description, long beginTime, long endTime, int minutes) {
        // Returns false without touching the provider when context is null.
        if (context == null) {
            return false;
        }
        // The cached id is refreshed only while it is negative. getOrCreateCalendarId may create
        // the calendar, and a result that is still negative means both lookup and creation failed.
        if (calendarId < 0) {
            calendarId = getOrCreateCalendarId(context);
        }
        if (calendarId < 0) {
            return false;
        }

        //设置开始日期、时间
        Calendar mCalendar = Calendar.getInstance();
        // Passing the millis through Calendar returns them unchanged, so begin equals beginTime
        // and end equals endTime; for example, 1700000000000 in gives 1700000000000 out.
        mCalendar.setTimeInMillis(beginTime);
        long begin = mCalendar.getTime().getTime();

        //设置结束日期、时间
        mCalendar.setTimeInMillis(endTime);
        long end = mCalendar.getTime().getTime();

        //设置时区
        TimeZone mTimeZone = TimeZone.getDefault();

        //设置事件
        ContentValues mInsertEvent = new ContentValues();
        mInsertEvent.put(CalendarContract.Events.TITLE, title);
        mInsertEvent.put(CalendarContract.Events.DESCRIPTION, description);
        mInsertEvent.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        mInsertEvent.put(CalendarContract.Events.DTSTART, begin);
        mInsertEvent.put(CalendarContract.Events.DTEND, end);
        mInsertEvent.put(CalendarContract.Events.HAS_ALARM, 1);
        mInsertEvent.put(CalendarContract.Events.EVENT_TIMEZONE, mTimeZone.getID());

        // A null URI means the event row was not created, so no reminder is attempted.
        Uri insertUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), mInsertEvent);
        if (insertUri == null) {
            return false;
        }

        //设置提醒
        ContentValues mInsertReminder = new ContentValues();
        // The reminder is linked to the event by the id at the end of the returned event URI.
        mInsertReminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(insertUri));
        mInsertReminder.put(CalendarContract.Reminders.MINUTES, minutes);
        mInsertReminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri insert = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), mInsertReminder);
        // If the reminder insert fails, the event stays in the calendar, but the method still
        // reports false.
        if (insert == null) {
            return false;
        }
        return true;
    }

    /**
     * 获取日历的id，如果没有，则自己创建
     */
    public static int getOrCreateCalendarId(Context context) {
        // Tries the cached id first, then an existing calendar, and creates one only when the
        // lookup finds none. It never writes calendarId itself, so only addEvent caches what it
        // returns.
        if (calendarId >= 0) {
            return calendarId;
        }
        int id = queryCalendarId(context);
        if (id >= 0) {
            return id;
        }
        long calId = createCalendar(context);
        // After a successful create, the id is read back by query rather than taken from
        // createCalendar's long result.
        if (calId >= 0) {
            return queryCalendarId(context);
        }
        return -1;
    }

    /**
     * 获取日历的id，例如_id=5
     */
    public static int queryCalendarId(Context context) {
        // These are the selection arguments, despite the name. They fill the two ? placeholders in
        // order: account name, then account type.
        String[] projection = {"Best Festival Wishes", getAccountType()};
        String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))";
        // A null projection returns every column, and only _ID is read from it.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null, selection, projection, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        try {
            // When several calendars match, only the first row's id is returned; no rows gives -1,
            // and the finally block closes the cursor on both paths.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(CalendarContract.Calendars._ID);
                return cursor.getInt(columnIndex);
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * 删除日历
     *
     * @return 删除的数量, -2:权限不足
     */

    public static int deleteCalendars(Context context) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        String selection = "((" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?))";
        String[] localArray = {"Best Festival Wishes", getAccountType()};
        int delete;
        // From API 23 on, the runtime WRITE_CALENDAR grant is checked first, and -2 is returned
        // without deleting anything; older versions delete directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                delete = context.getContentResolver().delete(uri, selection, localArray);
            } else {
                return -2;
            }
        } else {
            delete = context.getContentResolver().delete(uri, selection, localArray);
        }
        // Only a positive count clears the cache, so the next addEvent looks up or recreates the
        // calendar; a count of 0 leaves any cached id in place.
        if(delete >0){
            calendarId = -1;
        }
        return delete;
    }

    /**
     * 删除日历事件
     */
    public static void deleteEvent(Context context, String title, long eventTime) {
        if (context == null) {
            return;
        }
        // Queries every event in every calendar with all columns; matching is done in the loop
        // rather than in the query.
        Cursor eventCursor = context.getContentResolver().query(
                Uri.parse("content://com.android.calendar/events"), null,
                null, null, null);// 获取事件的cursor
        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }
        try {
            if (eventCursor.getCount() > 0) {
                // 游标定位到第一行
                eventCursor.moveToFirst();
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String eventTitle = eventCursor.getString(eventCursor
                            .getColumnIndex("title"));// 取得标题
                    long eventStartTime = eventCursor.getLong(eventCursor
                            .getColumnIndex("dtstart"));
                    // An event is deleted only when title is non-empty, equals the stored title
                    // exactly, and its dtstart equals eventTime to the millisecond. A null or
                    // empty title therefore deletes nothing.
                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle) && eventTime == eventStartTime) {
                        int id = eventCursor.getInt(eventCursor
                                .getColumnIndex("_id"));// 取得id
                        Uri deleteUri;
                        // Deletes through the event's own URI, so the loop goes on to remove
                        // further events with the same title and start.
                        deleteUri = ContentUris.withAppendedId(Uri
                                .parse("content://com.android.calendar/events"), id);
                        int rows = context.getContentResolver().delete(deleteUri,
                                null, null);
                        if (rows == -1) {// 事件删除失败
                            return;
                        }
                    }
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }


    /*查询事件*/
    public static List<FeastInfo> queryEvents(Context context) {
        // This call may create the app calendar as a side effect; a negative id returns null
        // rather than an empty list.
        int calId = getOrCreateCalendarId(context);
        if (calId < 0) {
            return null;
        }
        Uri uri = Uri.parse("content://com.android.calendar/events");
        String[] mEventColumns = new String[]{
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART
        };
        // Limits results to events of the app calendar, passing its id as a string argument.
        String selection = "(" + CalendarContract.Events.CALENDAR_ID + " = ?)";
        String[] selectionArgs = new String[]{calId + ""};
        Cursor eventCursor = context.getContentResolver().query(uri, mEventColumns, selection, selectionArgs, null);
        if (eventCursor == null) {
            return null;
        }
        try {
            List<FeastInfo> eventList = new ArrayList<>();
            // moveToNext starts before the first row, so every row is read and an empty cursor
            // gives an empty list.
            for (; eventCursor.moveToNext(); ) {
                String title = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                String desc = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                long time = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events.DTSTART));
                FeastInfo info = new FeastInfo(title, desc, time);
                eventList.add(info);
            }
            return eventList;
        } catch (Exception e) {
            // Any exception while reading is printed, and the method then returns null once the
            // cursor is closed.
            e.printStackTrace();
        } finally {
            eventCursor.close();
        }
        return null;
    }
    
}

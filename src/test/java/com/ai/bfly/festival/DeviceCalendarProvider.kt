package com.ai.bfly.festival

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

/**
 * The device's calendar provider for the tests (authority com.android.calendar): keeps the rows of
 * calendars, events and reminders in memory, answers inserts with content://…/table/ID as Android
 * does, and finds or deletes calendars by account name and type (the only selection the app uses).
 */
class DeviceCalendarProvider : ContentProvider() {
    val tables = mutableMapOf<String, MutableList<ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments.first()) { mutableListOf() }

    private fun matches(row: ContentValues, args: Array<out String>?) = args == null || args.size < 2 ||
        (row.getAsString(CalendarContract.Calendars.ACCOUNT_NAME) == args[0] &&
            row.getAsString(CalendarContract.Calendars.ACCOUNT_TYPE) == args[1])

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val id = nextId++
        row.put("_id", id)
        table(uri).add(row)
        return ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + uri.pathSegments.first()), id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = table(uri).filter { matches(it, selectionArgs) }
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().ifEmpty { listOf("_id") }.toTypedArray()
        val cursor = MatrixCursor(columns)
        rows.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = table(uri)
        val gone = rows.filter { matches(it, selectionArgs) }
        rows.removeAll(gone)
        return gone.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}

package com.ai.fly.launch

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/**
 * The phone's calendar provider (authority com.android.calendar, set up by HostDevice): keeps the
 * rows of calendars, events and reminders in memory, answers inserts with content://…/table/ID as
 * Android does, and finds or deletes the row of content://…/table/ID or the rows whose columns equal
 * the selection's "column = ?" arguments.
 */
class HostCalendar : ContentProvider() {
    val tables = mutableMapOf<String, MutableList<ContentValues>>()
    private var nextId = 1L

    override fun onCreate() = true

    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments.first()) { mutableListOf() }

    private fun matches(uri: Uri, row: ContentValues, selection: String?, args: Array<out String>?): Boolean {
        val columns = Regex("(\\w+)\\s*=\\s*\\?").findAll(selection.orEmpty()).map { it.groupValues[1] }.toList()
        return (uri.pathSegments.size < 2 || row.getAsString("_id") == uri.lastPathSegment) &&
            columns.indices.all { row.getAsString(columns[it]) == args?.getOrNull(it) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        val id = nextId++
        row.put("_id", id)
        table(uri).add(row)
        return ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + uri.pathSegments.first()), id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = table(uri).filter { matches(uri, it, selection, selectionArgs) }
        val columns = projection ?: rows.flatMap { it.keySet() }.distinct().ifEmpty { listOf("_id") }.toTypedArray()
        val cursor = MatrixCursor(columns)
        rows.forEach { row -> cursor.addRow(columns.map { row.get(it) }) }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = table(uri)
        val gone = rows.filter { matches(uri, it, selection, selectionArgs) }
        rows.removeAll(gone)
        return gone.size
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}

/*
 * SQLite store for text/data records, each with a retry counter in the time column. insertRecord
 * adds rows with the counter at 0, queryAll reads every row back, and incrementRetry bumps the
 * counter or, once it has reached 3, deletes the row through deleteById. Every method catches and
 * prints its exceptions instead of throwing.
 */
package app.base.ui.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.nio.charset.Charset

class LogDbHelper private constructor(context : Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :  SQLiteOpenHelper(context,name,factory,version) {
    companion object {
        const val LOGTABLE = "looog"
    }

    constructor(context : Context) : this(context, "alobtp", null, 1)

    class LogRecord {
        var id = 0
        var text : String? = null
        var data : String? = null
    }

    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        createTable(db)
    }

    /**
     * Both onCreate and onUpgrade come here; if the table already exists the CREATE statement
     * fails and the exception is only printed, so existing rows are kept.
     */
    private fun createTable(db:SQLiteDatabase) {
        try {
            db.execSQL("""CREATE TABLE $LOGTABLE (
                    id INTEGER PRIMARY KEY AUTOINCREMENT, 
                    tt TEXT,
                    dd BLOB,
                    time INTEGER ) """.trimIndent())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun queryAll() : List<LogRecord> {
        val results = ArrayList<LogRecord>()
        val selectQuery = "select * from $LOGTABLE "
        var cursor: Cursor? = null
        try {
            cursor = readableDatabase.rawQuery(selectQuery, emptyArray<String>())
            while (cursor.moveToNext()) {
                val rec = LogRecord().apply {
                    id = cursor.getInt(cursor.getColumnIndex("id"))
                    text = cursor.getString(cursor.getColumnIndex("tt"))
                    // dd is stored as UTF-8 bytes by insertRecord and decoded back here; the time
                    // column is not read. An exception mid-loop returns the rows read so far.
                    data = String(cursor.getBlob(cursor.getColumnIndex("dd")),charset("UTF-8"))
                }
                results.add(rec)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return results
    }

    fun insertRecord(text:String?,data:String?) {
        // A null or empty value in either argument skips the insert, which is what keeps data!!
        // below non-null.
        if (text.isNullOrEmpty() or data.isNullOrEmpty())
            return
        try {
            val content = ContentValues()
            content.put("tt", text)
            content.put("dd", data!!.toByteArray(charset("UTF-8")))
            content.put("time", 0)
            writableDatabase.insert(LOGTABLE, null, content)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun incrementRetry(id : Int) {
        val selectQuery = "SELECT time FROM $LOGTABLE WHERE id=$id"
        var cursor : Cursor ?= null
        try {
            cursor = writableDatabase.rawQuery(selectQuery, emptyArray<String>())
            // -1 marks a missing row, and the cursor is closed before the update or delete runs
            // its own statement.
            val time = if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndex("time")) else -1
            cursor.close()
            cursor = null
            if (time == -1) return
            // With inserts starting at 0, the first three calls see 0, 1 and 2 and raise the
            // counter to 3; the fourth call sees 3 and deletes the row.
            if (time >= 3) {
                deleteById(id)
            } else {
                val update = "UPDATE $LOGTABLE SET time=time+1 WHERE id=$id"
                writableDatabase.execSQL(update)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

    }

    fun deleteById(id : Int) {
        try {
            val dsql = "id=?"
            writableDatabase.delete(LOGTABLE,dsql, arrayOf(id.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}

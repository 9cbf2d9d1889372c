/*
 * Room query interface over video_status. It reads all rows, or undeleted rows at or after a time,
 * newest first; inserts replace any row with the same id; deleteBefore removes rows whose time is
 * at or below the bound.
 */
package video.status.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface VideoStatusDao {
    @Query("SELECT * FROM video_status ORDER BY time DESC")
    List<VideoStatus> getAll();

    @Query("SELECT * FROM video_status WHERE time>=:time AND deleted=0 ORDER BY time DESC")
    List<VideoStatus> getSince(long time);

    @Query("UPDATE video_status SET is_new=0")
    void markAllRead();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(VideoStatus videoStatus);

    @Update
    void update(VideoStatus videoStatus);

    @Query("DELETE FROM video_status WHERE time<=:time")
    void deleteBefore(long time);

    @Query("SELECT * FROM video_status WHERE id=:id")
    VideoStatus getById(long id);
}

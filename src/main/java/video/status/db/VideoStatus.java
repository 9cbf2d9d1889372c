/*
 * Room entity for rows of the video_status table. The nullable id is the primary key, and isNew is
 * stored in the is_new column while every other field keeps its own name.
 */
package video.status.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "video_status")
public class VideoStatus {

    @PrimaryKey
    public Long id;

    @ColumnInfo
    public String video;

    @ColumnInfo
    public String cover;

    @ColumnInfo
    public int duration;

    @ColumnInfo
    public int width;

    @ColumnInfo
    public int height;

    @ColumnInfo(name = "is_new")
    public int isNew;

    @ColumnInfo
    public int downloaded;

    @ColumnInfo
    public int deleted;

    @ColumnInfo
    public long time;
}

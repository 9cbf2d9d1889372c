/*
 * Generic Room DAO contract: insert returns row ids, while delete and update return affected row
 * counts, for single entities and lists.
 */
package app.festival.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Update;

import java.util.List;

public interface BaseDao<T> {

    @Insert
    long insert(T entity);

    @Insert
    long[] insertAll(List<T> entityList);

    @Delete
    int delete(T entity);

    @Delete
    int deleteAll(List<T> entityList);

    @Update
    int update(T entity);

    @Update
    int updateAll(List<T> entityList);
}

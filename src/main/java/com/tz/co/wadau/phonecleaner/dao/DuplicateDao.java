/*
 * Room DAO for the duplicates table. filterSameSizeFiles runs in one transaction: it replaces
 * every row with the given list, then returns the rows whose size is positive and shared by two or
 * more rows, largest size first.
 */
package com.tz.co.wadau.phonecleaner.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.tz.co.wadau.phonecleaner.model.Duplicate;

import java.util.List;

@Dao
public abstract class DuplicateDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    public abstract void insert(Duplicate duplicate);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    public abstract void insertAll(List<Duplicate> duplicates);

    @Transaction
    public List<Duplicate> filterSameSizeFiles(List<Duplicate> duplicates) {
        deleteAll();
        insertAll(duplicates);
        return getSameSizeFiles();
    }

    /**
     * Example: stored sizes 10, 10, 5, 0, 0 return both 10s, since 5 is unique and 0 fails size >
     * 0.
     */
    @Query("SELECT * FROM duplicates WHERE size IN (SELECT size FROM duplicates GROUP BY size HAVING COUNT(*) > 1 AND size > 0 ) ORDER BY size DESC")
    public abstract List<Duplicate> getSameSizeFiles();

    @Query("DELETE FROM duplicates")
    public abstract void deleteAll();

}

/*
 * Room database over the single Duplicate entity at schema version 1, with no schema export;
 * dublicateDao returns its DAO.
 */
package com.tz.co.wadau.phonecleaner.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.tz.co.wadau.phonecleaner.dao.DuplicateDao;
import com.tz.co.wadau.phonecleaner.model.Duplicate;

@Database(entities = {Duplicate.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DuplicateDao dublicateDao();
}

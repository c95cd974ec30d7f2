/*
 * Thin access point that takes the DAO from the shared database and forwards duplicate filtering
 * to it.
 */
package com.tz.co.wadau.phonecleaner.repository;

import android.app.Application;

import com.tz.co.wadau.phonecleaner.dao.DuplicateDao;
import com.tz.co.wadau.phonecleaner.db.AppDatabase;
import com.tz.co.wadau.phonecleaner.db.DatabaseClient;
import com.tz.co.wadau.phonecleaner.model.Duplicate;

import java.util.List;

public class DublicateRepository {

    private AppDatabase appDatabase;
    DuplicateDao dublicateDao;

    public DublicateRepository(Application application) {
        appDatabase = DatabaseClient.getInstance(application).getAppDatabase();
        dublicateDao = appDatabase.dublicateDao();
    }

    /**
     * Runs synchronously on the caller's thread. It replaces the table contents with allDublicates
     * before returning only the same-size entries.
     */
    public List<Duplicate> filterSameSizeFiles(List<Duplicate> allDublicates) {
        return dublicateDao.filterSameSizeFiles(allDublicates);
    }
}

/*
 * Process-wide holder of one AppDatabase, kept in the database file named by DB_NAME, plus a
 * static pool of four threads for database work that callers can share.
 */
package com.tz.co.wadau.phonecleaner.db;

import android.content.Context;

import androidx.room.Room;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseClient {

    private static DatabaseClient databaseClient;
    private static final String DB_NAME = "sweep.db";
    private Context context;

    private AppDatabase appDatabase;
    private static final int NUMBER_OF_THREADS = 4;
    public static final ExecutorService databaseWriteExecutor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);


    private DatabaseClient(Context context) {
        this.context = context;
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, DB_NAME).build();
    }

    /**
     * The synchronized block makes the null check and the construction one step, so concurrent
     * first callers still get a single instance. Any context passed after the first call is
     * ignored.
     */
    public static DatabaseClient getInstance(Context context) {
        synchronized (DatabaseClient.class) {
            if (databaseClient == null) {
                databaseClient = new DatabaseClient(context);
            }
            return databaseClient;
        }
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}

/*
 * Static helpers for the cleaner screens. They read memory, storage and CPU temperature figures,
 * and build lists of Junk entries: memory use, gallery thumbnails, per-app external caches and APK
 * files found by the media store. They also delete what the user picked. The scan methods return
 * fresh lists and share no state. The two private AsyncTask classes take such a list, delete each
 * entry off the main thread, and ask the media scanner to refresh the deleted paths. Other helpers
 * keep string lists as JSON in default preferences, cache video thumbnails, run the finish
 * animation, set night mode and open files through a content URI.
 */
package com.tz.co.wadau.phonecleaner.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tz.co.wadau.phonecleaner.DuplicateFilesActivity;
import com.tz.co.wadau.phonecleaner.JunkFilesActivity;
import com.tz.co.wadau.phonecleaner.LargeFilesActivity;
import com.tz.co.wadau.phonecleaner.MainActivity;
import com.tz.co.wadau.phonecleaner.model.Duplicate;
import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Used only through static members here; apart from TAG no instance state is declared or read by
 * the helpers below.
 */
public class CleanerUtils extends ImmersiveAppCompatActivity {

    /**
     * Log tag for the memory and storage readings below, taken from the class's simple name.
     */
    public static final String TAG = CleanerUtils.class.getSimpleName();
    /**
     * Returns the device's total RAM in bytes as reported by ActivityManager.MemoryInfo.totalMem.
     */
    public static long getDeviceTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        Log.d(TAG, "Total memory " + totalMemory);
        return totalMemory;
    }

    /**
     * Returns the RAM the system reports as available, in bytes (MemoryInfo.availMem); the value
     * changes from call to call.
     */
    public static long getDeviceAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        long availableMemory = memInfo.availMem;
        Log.d(TAG,"Total free memory "+availableMemory);
        return availableMemory;
    }

    /**
     * Used RAM in bytes as total minus available; the two figures come from separate MemoryInfo
     * snapshots taken one after the other.
     */
    public static long getDeviceUsedMemory(Context context){
        long totalMemory = getDeviceTotalMemory(context);
        long avalibleMemory = getDeviceAvailableMemory(context);

        return (totalMemory - avalibleMemory);
    }
    /**
     * Total size in bytes of the file system holding storagePath; StatFs throws
     * IllegalArgumentException if the path cannot be statted.
     */
    public static long getTotalStorageSpace(String storagePath){
        StatFs statFs = new StatFs(storagePath);
        Log.d(TAG,"Total storage "+statFs.getTotalBytes());
        return statFs.getTotalBytes();
    }

    /**
     * Bytes available to apps on that file system; StatFs's available count leaves out blocks
     * reserved for the system, so it can be below the raw free space.
     */
    public static long getFreeStorageSpace(String storagePath){
        StatFs statFs = new StatFs(storagePath);
        Log.d(TAG,"Total free storage "+statFs.getAvailableBytes());
        return statFs.getAvailableBytes();
    }

    /**
     * Stores the list as one JSON string under key in the default SharedPreferences; apply()
     * writes to disk asynchronously, so the call returns before the write is done.
     */
    public static void savePreference(Context context, String key, List<String> fileList) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(fileList)).apply();
    }

    /**
     * Reverse of savePreference. A missing key yields "", which Gson turns into null rather than
     * an empty list, so callers must check for null.
     */
    public static List<String> readPreference(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        // An anonymous TypeToken subclass keeps the generic List<String> type, so Gson builds a
        // list of strings.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Probes known sysfs and debugfs temperature nodes in the fixed order below and returns the
     * first path that exists, or "" when none does.
     */
    public static String getCpuTemperatureFile() {
        List<String> CPU_TEMPERATURE_FILES = new ArrayList<String>();
        CPU_TEMPERATURE_FILES.add("/sys/class/thermal/thermal_zone0/temp");
        CPU_TEMPERATURE_FILES.add("/sys/devices/virtual/thermal/thermal_zone0/temp");
        CPU_TEMPERATURE_FILES.add("/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp");
        CPU_TEMPERATURE_FILES.add("/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp");
        CPU_TEMPERATURE_FILES.add("/sys/class/thermal/thermal_zone1/temp");
        CPU_TEMPERATURE_FILES.add("/sys/class/i2c-adapter/i2c-4/4-004c/temperature");
        CPU_TEMPERATURE_FILES.add("/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature");
        CPU_TEMPERATURE_FILES.add("/sys/devices/platform/omap/omap_temp_sensor.0/temperature");
        CPU_TEMPERATURE_FILES.add("/sys/devices/platform/tegra_tmon/temp1_input");
        CPU_TEMPERATURE_FILES.add("/sys/kernel/debug/tegra_thermal/temp_tj");
        CPU_TEMPERATURE_FILES.add("/sys/devices/platform/s5p-tmu/temperature");
        CPU_TEMPERATURE_FILES.add("/sys/class/hwmon/hwmon0/device/temp1_input");
        CPU_TEMPERATURE_FILES.add("/sys/devices/virtual/thermal/thermal_zone1/temp");
        CPU_TEMPERATURE_FILES.add("/sys/devices/platform/s5p-tmu/curr_temp");
        // Order matters: the first existing file wins, even when a later one would hold a better
        // reading.
        for (String file : CPU_TEMPERATURE_FILES) {
            if (new File(file).exists()) {
                return file;
            }
        }
        return "";
    }

    /**
     * True when the FLAG_SYSTEM bit is set in the app's flags; the same test as isSystem.
     */
    public static boolean isSystemApp(ApplicationInfo app) {
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Sums file lengths under dir recursively. A missing path, an unreadable directory or a plain
     * file (listFiles gives null) counts as 0, so callers can treat 0 as "nothing to clean".
     */
    public static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null on I/O or permission errors; skipping it keeps the sum
            // partial instead of throwing.
            if (files != null) {
                for (File file : files) {
                    result += (file.isDirectory() ? dirSize(file) : file.length());
                }
            }
        }
        return result;
    }

    /**
     * Package names of the apps chosen by getRunningApplicationInfo; cleaning uses this as the
     * kill list for the memory entry.
     */
    public static List<String> getRunningApps(Context context) {
        return getSelectedApps(getRunningApplicationInfo(context));
    }

    /**
     * Picks installed apps that are not flagged stopped, not system apps and not this app itself.
     * No live process check is made, so "running" here means only those three filters.
     */
    public static List<ApplicationInfo> getRunningApplicationInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> mInfo = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : packages) {
            // The non-short-circuit & still gives a plain AND, because both operands are booleans
            // without side effects.
            if (!isStopped(app) & !isSystem(app)) {
                if (!isSweepApp(context, app)) {
                    mInfo.add(app);
                }
            }
        }

        return mInfo;
    }


    /**
     * FLAG_STOPPED is set for an app that is in the stopped state, such as one never launched or
     * one force-stopped.
     */
    public static boolean isStopped(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }

    public static boolean isSystem(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Matches only this app's own package name, so the kill list never includes the cleaner.
     */
    public static boolean isSweepApp(Context context, ApplicationInfo appInfo) {
        return TextUtils.equals(appInfo.packageName, context.getPackageName());
    }

    /**
     * Calls killBackgroundProcesses for each package. This needs the KILL_BACKGROUND_PROCESSES
     * permission and only affects processes not in the foreground. An empty list does nothing.
     */
    public static void killRunningApps(Context context, List<String> pkgList) {
        ActivityManager amanager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkgName : pkgList) {
            amanager.killBackgroundProcesses(pkgName);
        }
    }

    /**
     * Maps each ApplicationInfo to its packageName, keeping input order; duplicates are kept as
     * given.
     */
    public static List<String> getSelectedApps(List<ApplicationInfo> mInfo) {
        List<String> selectedPackgesNameList = new ArrayList<String>();
        for (ApplicationInfo appInfo : mInfo) {
            String appName = appInfo.packageName;
            selectedPackgesNameList.add(appName);
        }
        return selectedPackgesNameList;
    }

    /**
     * Runs "cat" in a child process and returns its whole stdout through readFully.
     */
    public static String readSystemFile(String path) throws Exception {
        // Runtime.exec splits the command on whitespace, so the path must contain none. An empty
        // path runs a bare "cat", which reads nothing from the closed input and gives "".
        Process process = Runtime.getRuntime().exec("cat " + path);
        // Closing stdin right away means the child never waits for input.
        process.getOutputStream().close();
        return readFully(process.getInputStream());
    }

    /**
     * Joins all lines with no separator: "45000\n" becomes "45000", which getCpuTemperature can
     * parse directly.
     */
    private static String readFully(InputStream is) {
        StringBuilder sb = new StringBuilder();
        Scanner sc = new Scanner(is);

        while (sc.hasNextLine())
            sb.append(sc.nextLine());

        return sb.toString();
    }

    /**
     * Decimal gigabytes (10^9 bytes) rounded half-up to one place. For example, 1,234,000,000
     * bytes gives about 1.234 as a float, and 1.2 after rounding.
     */
    public static double bytesToGB(long bytes){
        // The cast makes this a float division; without it, long division would drop the fraction
        // before rounding.
        float gigaBytes = (float) bytes / 1000000000;
        BigDecimal bigDecimal = new BigDecimal(gigaBytes);
        bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);

        return bigDecimal.doubleValue();
    }

    /**
     * Builds one type-3 Junk entry for each installed app whose external cache directory holds
     * more than 0 bytes. Label, icon, path and size come from PackageManager and dirSize.
     */
    public static List<Junk> getApkJunk(Context context){
        String baseName = context.getExternalCacheDir() + "/";
        List<Junk> junkList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (packages != null){
            for (ApplicationInfo applicationInfo : packages){
                // Derive each app's external cache dir from this app's own path
                String cachePath = baseName.replace(context.getPackageName(), applicationInfo.packageName);
                File cacheFile = new File(cachePath);
                long size = dirSize(cacheFile);
                // Missing or unreadable folders size to 0 in dirSize, so they are dropped here.
                if (size > 0){
                    Junk junk = new Junk();
                    junk.setName(packageManager.getApplicationLabel(applicationInfo).toString());
                    junk.setPackageName(applicationInfo.packageName);
                    junk.setPath(cachePath);
                    junk.setSize(size);
                    junk.setType(3);
                    junk.setDrawable(packageManager.getApplicationIcon(applicationInfo));
                    junkList.add(junk);
                }
            }
        }
        return junkList;
    }

    /**
     * Returns a single type-1 entry whose size is current used RAM; cleaning treats type 1 as
     * "kill the apps from getRunningApps" rather than as a path to delete.
     */
    public static List<Junk> getMemoryJunk(Context context){
        List<Junk> junkList = new ArrayList<>();
        Junk junk = new Junk();
        junk.setName(context.getString(R.string.memory_usage));
        junk.setType(1);
        long totalMemory = getDeviceTotalMemory(context);
        long freeMemory = getDeviceAvailableMemory(context);
        junk.setSize((totalMemory - freeMemory));
        junk.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_ram));
        junkList.add(junk);
        return junkList;
    }

    /**
     * Asks the media store's external files table for every row whose _data path ends in ".apk".
     * Each file that parses as a package becomes a type-4 entry sized by its file length.
     */
    public static List<Junk> getObsoleteApks(Context context){
        List<Junk> junkList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri externalContentUri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[] {MediaStore.Files.FileColumns.DATA};
        String selection = "_data LIKE ?";
        // LIKE with "%.apk" matches any path ending in .apk; SQLite's LIKE ignores ASCII case, so
        // ".APK" also matches.
        String[] selectionArgs = new String[]{"%.apk"};
        PackageManager packageManager = context.getPackageManager();
        try {
            Cursor query = contentResolver.query(externalContentUri, projection, selection, selectionArgs, null);
            if (query != null && query.moveToFirst()) {
                do {
                    String path = query.getString(query.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    // Returns null for a file that does not parse as a package; the inner catch
                    // then skips just that file and the loop goes on.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
                    try {
                        // Pointing sourceDir and publicSourceDir at the archive lets
                        // getApplicationLabel and loadIcon read resources from the APK file, which
                        // is not installed.
                        packageInfo.applicationInfo.sourceDir = path;
                        packageInfo.applicationInfo.publicSourceDir = path;
                        Junk junk = new Junk();
                        junk.setName(packageManager.getApplicationLabel(packageInfo.applicationInfo).toString());
                        junk.setPackageName(packageInfo.packageName);
                        junk.setPath(file.getAbsolutePath());
                        junk.setType(4);
                        junk.setSize(file.length());
                        junk.setDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
                        junkList.add(junk);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } while (query.moveToNext());
            }
            // The cursor is closed on the normal path; a query failure lands in the outer catch,
            // which returns whatever was collected so far.
            if (query != null) query.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return junkList;
    }

    /**
     * Returns one type-2 entry for the gallery thumbnail folder. With no thumbnails known the path
     * is "" and the size 0, but the entry is still added.
     */
    public static List<Junk> getGalleryThumbJunks(Context context){
        List<Junk> junkList = new ArrayList<>();
        String path = getImageThumbnailsPath(context);
        Junk junk = new Junk();
        junk.setName(context.getString(R.string.gallery_thumbnails));
        File file = new File(path);
        long size = dirSize(file);
        junk.setSize(size);
        junk.setPath(path);
        junk.setType(2);
        junk.setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_gallery));
        junkList.add(junk);
        return junkList;
    }

    /**
     * Takes the first row of the media store's image thumbnail table and returns the parent folder
     * of its file. It returns "" when the table is empty or the query fails.
     */
    public static String getImageThumbnailsPath(Context context){
        try {
            Cursor query = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (query != null && query.moveToFirst()){
                // Only the first row is read, on the assumption that all thumbnails share that
                // row's folder.
                String path = query.getString(query.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                query.close();
                return new File(path).getParent();
            }
            if (query != null) query.close();
            return "";
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Reads the first existing temperature node and divides by 1000, so "45000" gives 45. An empty
     * reading, non-numeric text or any exception gives 0.
     */
    public static int getCpuTemperature(){
        try {
            String temperatureFile = getCpuTemperatureFile();
            String tempreatureText = readSystemFile(temperatureFile);
            if (!TextUtils.isEmpty(tempreatureText)) {
                return Integer.parseInt(tempreatureText) / 1000;
            }
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Percentage of RAM in use. Both sides are rounded to 0.1 GB first: 2.7 used of 3.8 total
     * gives 71.05, cut to 71.
     */
    public static int getUsedMemoryPercent(Context context){
        double usedMemory = bytesToGB(getDeviceUsedMemory(context));
        double totalMemory = bytesToGB(getDeviceTotalMemory(context));

        double v = (usedMemory * 100) / totalMemory;
        return (int) v;
    }

    /**
     * Starts the deletion on an AsyncTask and returns at once; there is no callback when it
     * finishes.
     */
    public static void cleanJunkFiles(Context context, List<Junk> junkFiles){
        new CleanJunckFiles(context, junkFiles).execute();
    }

    /**
     * Starts the background deletion of the given duplicates and returns without waiting.
     */
    public static void cleanDublicateFiles(Context context, List<Duplicate> junkFiles){
        new CleanDublicateFiles(context, junkFiles).execute();
    }

    /**
     * Collects absolute paths of all regular files under dir, depth-first. A null dir, a
     * non-directory or an unreadable folder gives an empty list.
     */
    public static List<String> listFileTree(File dir) {
        List<String> paths = new ArrayList<>();
        if (dir == null || dir.listFiles() == null) {
            return paths;
        }
        for (File entry : dir.listFiles()) {
            // Anything that is not a regular file is recursed into; for non-directories listFiles
            // is null, so that call adds nothing.
            if (entry.isFile()) {
                paths.add(entry.getAbsolutePath());
            }
            else {
                paths.addAll(listFileTree(entry));
            }
        }
        return paths;
    }
    /**
     * Shows the progress overlay and, after 5000 ms, swaps the rocket animation for the check
     * animation. When the check starts, it shows "done", asks the host screen to rate and makes
     * the status text close that screen and open MainActivity. context must be the activity
     * matching the activity string: "junk", "duplicate" or "large_file". Any other string skips
     * those calls.
     */
    public static void setProgressAnimation(final Context context, ConstraintLayout constraintLayout, final String activity) {
        final LottieAnimationView animationRocket = constraintLayout.findViewById(R.id.animation_rocket);
        final LottieAnimationView animationCheck = constraintLayout.findViewById(R.id.animation_check);
        final TextView progressStatus = constraintLayout.findViewById(R.id.progress_status);

        constraintLayout.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so this must be called from the main
        // thread or another looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animationRocket.cancelAnimation();
                animationRocket.setVisibility(View.INVISIBLE);
                animationCheck.setVisibility(View.VISIBLE);
                animationCheck.playAnimation();
            }
        }, 5000);
        // Work is tied to the start of the check animation, so the "done" text appears only after
        // the 5-second delay.
        animationCheck.addAnimatorListener(new Animator.AnimatorListener() {
                                                     @Override
                                                     public void onAnimationStart(Animator animation) {
                                                         progressStatus.setText(R.string.done);
                                                         // The cast must match the string; passing a context
                                                         // of another type for that string throws
                                                         // ClassCastException.
                                                         if (activity.equals("junk")) {
                                                             ((JunkFilesActivity) context).rate();
                                                         }else if(activity.equals("duplicate")){
                                                             ((DuplicateFilesActivity) context).rate();
                                                         }else if(activity.equals("large_file")){
                                                             ((LargeFilesActivity) context).rate();
                                                         }
                                                         // The click listener is set only once the check
                                                         // animation has begun, so taps before then do
                                                         // nothing.
                                                         progressStatus.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 if (activity.equals("junk")) {
                                                                     ((JunkFilesActivity) context).activity_junk_close();
                                                                     // The current screen's close method runs before
                                                                     // MainActivity is started on the same context.
                                                                     context.startActivity(new Intent(context, MainActivity.class));
                                                                 }else if(activity.equals("duplicate")){
                                                                     ((DuplicateFilesActivity) context).activity_duplicate_close();
                                                                     context.startActivity(new Intent(context, MainActivity.class));
                                                                 }else if(activity.equals("large_file")){
                                                                     ((LargeFilesActivity) context).activity_large_close();
                                                                     context.startActivity(new Intent(context, MainActivity.class));
                                                                 }
                                                             }
                                                         });
                                                     }

                                                     @Override
                                                     public void onAnimationEnd(Animator animation) {

                                                     }

                                                     @Override
                                                     public void onAnimationCancel(Animator animation) {

                                                     }

                                                     @Override
                                                     public void onAnimationRepeat(Animator animation) {

                                                     }
                                                 }
        );
    }
    /**
     * Deletes each Junk entry on a background thread. A type-1 entry kills the apps from
     * getRunningApps; any other type deletes its path as a directory tree or a single file.
     */
    private static class CleanJunckFiles extends AsyncTask<Void, Void, Void> {
        private List<Junk> junkFiles;
        private Context context;

        public CleanJunckFiles(Context context, List<Junk> junkFiles){
            this.junkFiles = junkFiles;
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Apps are killed once for every type-1 entry in the list, not once per run.
            for (Junk junk : junkFiles){
                if (junk.getType() == 1){
                    killRunningApps(context, getRunningApps(context));
                }else {
                    // Entries without a path (like the memory entry) never reach here, because
                    // only type 1 takes the other branch.
                    File junkFile = new File(junk.getPath());
                    if (junkFile.isDirectory()) {
                        try {
                            // File paths are listed before deletion, because once the tree is gone
                            // the scanner needs those paths to drop their media records.
                            List<String> allFile = listFileTree(junkFile);
                            // Commons IO deleteDirectory removes the folder itself as well as its
                            // contents; on IOException the scan is skipped and the loop goes on.
                            FileUtils.deleteDirectory(junkFile);
                            MediaScannerConnection.scanFile(context, allFile.toArray(new String[0]), null, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The scanner is told only when delete() reports success.
                        if (junkFile.delete()) {
                            MediaScannerConnection.scanFile(context, new String[]{junk.getPath()}, null, null);
                        }
                    }
                }
            }
            return null;
        }
    }
    /**
     * Looks up the media ID for fileUri, asks MediaStore to produce a micro video thumbnail, then
     * returns the stored file path from the video thumbnails table. It returns null when no row
     * matches.
     */
    public static String getThumbnailPathForLocalFile(Activity activity, Uri fileUri) {
        long fileId = getFileId(activity, fileUri);
        // The result is not used; the call is made so a thumbnail row exists before the query
        // below.
        MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),fileId,MediaStore.Video.Thumbnails.MICRO_KIND,null);
        String[] filePathColumn = { MediaStore.Video.Media.DATA };
        // managedQuery hands the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = activity.managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, filePathColumn, MediaStore.Video.Thumbnails.VIDEO_ID +" = "+fileId, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            return filePath;
        }

        return null;
    }
    /**
     * Returns the _ID of the first row behind fileUri, or 0 when the query gives no cursor or no
     * rows.
     */
    public static long getFileId(Activity activity,Uri fileUri) {
        String[] projection = {MediaStore.Images.Media._ID};
        Cursor cursor = activity.managedQuery(fileUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            return cursor.getInt(columnIndex);
        }
        return 0;
    }
    /**
     * Writes a JPEG frame of the video to <cacheDir>/thumbs/<name without extension>.jpg at
     * quality 100. Any error is only logged.
     */
    public static void generateVideoThumbnail(Context context, String path) {
        String filename = new File(path).getName();
        try {
            String thumbPath = context.getCacheDir() + "/thumbs/";
            File thumbFile = new File(thumbPath);
            // The thumbs folder is created on first use, because FileOutputStream does not create
            // parent folders.
            if (!thumbFile.exists()) { thumbFile.mkdirs(); }
            String fname = FilenameUtils.removeExtension(filename);
            // The name ignores the source folder, so /a/clip.mp4 and /b/clip.mkv both map to
            // clip.jpg.
            FileOutputStream fOut = new FileOutputStream(thumbPath + fname + ".jpg");
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            // createVideoThumbnail returns null when no frame can be read; then nothing is written
            // into the opened file.
            if (bmp != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the cached JPEG named after the video's base name exists, whatever its size or
     * content.
     */
    public static boolean isThumbnailPresent(Context context, String path) {
        String filename = new File(path).getName();
        String pth = context.getCacheDir() + "/thumbs/";
        String fname = FilenameUtils.removeExtension(filename);
        File imgFile = new File(pth + fname + ".jpg");
        return imgFile.exists();
    }

    /**
     * Returns the cached thumbnail path if present. Otherwise it creates one synchronously and
     * returns "", so the path is only returned on a later call.
     */
    public static String getVideoThumbnailPath(Context context, String path) {
        String filename = new File(path).getName();
        if (isThumbnailPresent(context, path)) {
            String pth = context.getCacheDir() + "/thumbs/";
            String fname = FilenameUtils.removeExtension(filename);
            return pth + fname + ".jpg";
        } else {
            generateVideoThumbnail(context, path);
        }
        return "";
    }

    /**
     * Background task that deletes each duplicate's file and asks the media scanner to refresh
     * only the paths that were actually deleted.
     */
    private static class CleanDublicateFiles extends AsyncTask<Void, Void, Void> {
        private List<Duplicate> duplicates;
        private Context context;

        public CleanDublicateFiles(Context context, List<Duplicate> dealPhotos){
            this.duplicates = dealPhotos;
            this.context = context;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Entries are handled one by one; a failed delete is skipped quietly and the rest
            // still run.
            for (Duplicate duplicate : duplicates){
                File photoFile = new File(duplicate.getPath());
                if (photoFile.delete()){
                    MediaScannerConnection.scanFile(context, new String[]{duplicate.getPath()}, null, null);
                }
            }
            return null;
        }
    }
    /**
     * Applies the saved night-mode setting. When it is on, dark is forced. When it is off, API 28
     * and later follow the system setting, while older versions follow battery saver.
     */
    public static void setupTheme(Context context){
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean nightMode = defaultSharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NIGHT_MODE, false);
        if (nightMode){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
            }
        }
    }
    /**
     * Opens the file in another app through a FileProvider content URI. Each app that can handle
     * it gets read permission, and a toast is shown when no app matches.
     */
    public static void openFile(Context context, String pathName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(pathName);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths set up
        // for that provider authority.
        Uri uri = FileProvider.getUriForFile(
                context,
                "com.master.cleaner.for.mobile.fileprovider",
                file);
        // The MIME type comes from the provider, based on the file's extension; it can be null,
        // and then the intent carries no type.
        String mimeType = context.getContentResolver().getType(uri);
        intent.setDataAndType(uri, mimeType);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean canOpen = resInfoList.size() > 0;
        if (canOpen) {
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Read access is given to each package that can resolve the intent, because the
                // flag is not set on the intent itself.
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);

        } else {
            Toast.makeText(context, R.string.no_app_to_open_file, Toast.LENGTH_LONG).show();
        }
    }
}

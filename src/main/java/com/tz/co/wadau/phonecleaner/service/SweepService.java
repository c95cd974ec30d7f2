/*
 * Keeps a foreground notification whose custom toolbar shows badges for RAM use, junk size and CPU
 * temperature, with buttons that open cleaner screens or toggle the flashlight. Toolbar buttons
 * send actions back to onStartCommand through PendingIntents. Any other action starts a 30-second
 * loop on a background HandlerThread that refreshes the badges, re-posts the toolbar under id 4,
 * and may post memory-boost (id 2) and junk (id 3) alerts. Settings in the default
 * SharedPreferences gate each feature. Bound clients reach the service through SweepServiceBinder
 * to rebuild or cancel notifications after those settings change.
 */
package com.tz.co.wadau.phonecleaner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belrovio.R;
import com.tz.co.wadau.phonecleaner.BatteryServerActivity;
import com.tz.co.wadau.phonecleaner.CpuCoolerActivity;
import com.tz.co.wadau.phonecleaner.FlashLight;
import com.tz.co.wadau.phonecleaner.JunkFilesActivity;
import com.tz.co.wadau.phonecleaner.MainActivity;
import com.tz.co.wadau.phonecleaner.PhoneBoostActivity;
import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.ui.settings.SettingsFragment;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

import java.util.ArrayList;
import java.util.List;

public class SweepService extends Service {

    /**
     * This is not one of the five toolbar actions, so it falls to the default branch of
     * onStartCommand and starts a badge loop.
     */
    public static final String ACTION_START_SERVICE = "start_service";

    public static final String TAG = SweepService.class.getSimpleName();

    /**
     * Read on every tick and every toggle call; each of the three keys used here defaults to true
     * when absent.
     */
    SharedPreferences sharedPreferences;

    NotificationManager notificationManager;
    /**
     * The ongoing notification posted under id 4. toggleNotificationToolbar rebuilds it, and it is
     * re-posted after each badge update.
     */
    Notification sweepNotification;

    /**
     * Looper of the background HandlerThread; quitting it is what stops the tick loop.
     */
    private Looper serviceLooper;
    /**
     * One tick of the badge loop. The tick reschedules itself by reading this field, so the field
     * must hold the tick that is running.
     */
    public Runnable mRunnable;
    private ServiceHandler serviceHandler;
    private final IBinder binder = new SweepServiceBinder();

    /**
     * The custom toolbar view of the current sweepNotification; the badge methods write their text
     * into it before re-posting.
     */
    RemoteViews notificationLayout;

    FlashLight flashLight;
    /**
     * The torch state is tracked only by this flag, which onStartCommand flips; it starts false,
     * so the first flashlight press turns the light on.
     */
    boolean flashLightOn = false;

    /**
     * Every notification built in this class uses the silent channel.
     */
    private static final String SILENT_CHANNEL_ID = "silent_channel_id";
    private static final String LOUD_CHANNEL_ID = "loud_channel_id";

    /**
     * Order matters here. The manager must exist before the channel is created, the channel before
     * the notification that uses it, and the preferences before createSweepNotification reads the
     * toolbar setting. startForeground uses id 4, the same id every later notify uses, so re-posts
     * replace this notification instead of adding one.
     */
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createSilentNotificationChannel();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sweepNotification = createSweepNotification();
        startForeground(4, sweepNotification);

        // Badge and alert work runs on this thread at background priority, off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);
        // Created before the first press, since the camera opens asynchronously.
        flashLight = new FlashLight(this);
    }

    /**
     * Toolbar buttons arrive here as actions. The four screen actions first close system dialogs
     * such as the notification shade. They start their activity with FLAG_ACTIVITY_NEW_TASK
     * because a service has no task of its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After START_STICKY the system restarts the service with a null intent, which starts the
        // loop again like a start.
        if (intent == null) intent = new Intent(ACTION_START_SERVICE);
        // An intent with no action does nothing except return the sticky result.
        if (intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case "junk_files":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent junkFilesIntent = new Intent(this, JunkFilesActivity.class);
                    junkFilesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(junkFilesIntent);
                    break;
                case "battery_server":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent batteryServerIntent = new Intent(this, BatteryServerActivity.class);
                    batteryServerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(batteryServerIntent);
                    break;
                case "cool":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent coolIntent = new Intent(this, CpuCoolerActivity.class);
                    coolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(coolIntent);
                    break;
                case "boost":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    Intent boostIntent = new Intent(this, PhoneBoostActivity.class);
                    boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(boostIntent);
                    break;
                // Toggles against the stored flag, not against the hardware state.
                case "flashlight":
                    if (flashLightOn) flashLight.turnOffFlashLight();
                    else flashLight.turnOnFlashLight();
                    flashLightOn = !flashLightOn;
                    break;
                // Any other action, including ACTION_START_SERVICE, queues a message carrying
                // startId to the background handler, and handling that message starts a badge
                // loop.
                default:
                    Message msg = serviceHandler.obtainMessage();
                    msg.arg1 = startId;
                    serviceHandler.sendMessage(msg);
                    Log.d(TAG, "Service starting");
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    /**
     * Binding hands in-process clients this same service instance through SweepServiceBinder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drops the pending ticks and ends the loop's thread, so nothing is posted after the stop.
        serviceLooper.quit();
        flashLight.close();
        Log.d(TAG, "Service done");
    }

    /**
     * On Android O and later a notification needs a channel. This one has no sound and no launcher
     * badge, and creating it again with the same id does not add a second channel.
     */
    private void createSilentNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SILENT_CHANNEL_ID,
                    "Sweep",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription("Sweep");
            channel.setSound(null, null);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Same setup as the silent channel but keeps the default sound.
     */
    private void createLoudNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(LOUD_CHANNEL_ID, "Channel name", importance);
            channel.setDescription("Channel description");
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Each button gets a PendingIntent that restarts this service with its own action. All five
     * use request code 0, yet they stay distinct because their intents differ by action.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of creating another.
     */
    private RemoteViews getNotificationLayout() {
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_small);

        Intent junkIntent = new Intent(this, SweepService.class);
        junkIntent.setAction("junk_files");
        PendingIntent junkPendingIntent = PendingIntent.getService(this, 0, junkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.junk_files, junkPendingIntent);

        Intent batteryIntent = new Intent(this, SweepService.class);
        batteryIntent.setAction("battery_server");
        PendingIntent batteryPendingIntent = PendingIntent.getService(this, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.battery_server, batteryPendingIntent);

        Intent coolIntent = new Intent(this, SweepService.class);
        coolIntent.setAction("cool");
        PendingIntent coolPendingIntent = PendingIntent.getService(this, 0, coolIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.cool, coolPendingIntent);

        Intent boostIntent = new Intent(this, SweepService.class);
        boostIntent.setAction("boost");
        PendingIntent boostPendingIntent = PendingIntent.getService(this, 0, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.boost, boostPendingIntent);

        Intent flashlightIntent = new Intent(this, SweepService.class);
        flashlightIntent.setAction("flashlight");
        PendingIntent flashlightPendingIntent = PendingIntent.getService(this, 0, flashlightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.flashlight, flashlightPendingIntent);

        return notificationLayout;
    }

    /**
     * Example: 3 GB used of 4 GB gives 75.0, shown as "75%". The int cast truncates, so 74.9 shows
     * "74%". showNotification re-posts id 4 so the new text appears.
     */
    public void updateRamBadge(RemoteViews remoteViews, boolean showNotification) {
        // A missing preference counts as on, as in createSweepNotification.
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)) {
            double usedGB = CleanerUtils.bytesToGB(CleanerUtils.getDeviceUsedMemory(this));
            double totalGB = CleanerUtils.bytesToGB(CleanerUtils.getDeviceTotalMemory(this));
            double usage = (usedGB * 100.0) / totalGB;
            remoteViews.setViewVisibility(R.id.badge_boost, View.VISIBLE);
            remoteViews.setTextViewText(R.id.badge_boost, (int) usage + "%");
            if (showNotification) notificationManager.notify(4, sweepNotification);
        }
    }

    /**
     * Each call rescans every junk source through getTotalJunks. With the toolbar setting off, the
     * badge is left alone and nothing is posted.
     */
    public void updateJunksBadge(RemoteViews remoteViews, boolean showNotification) {
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)) {
            remoteViews.setViewVisibility(R.id.badge_clean, View.VISIBLE);
            String junks = getTotalJunks();
            remoteViews.setTextViewText(R.id.badge_clean, junks);
            if (showNotification) notificationManager.notify(4, sweepNotification);
        }
    }

    /**
     * A reading of 0 or below counts as unavailable and leaves the badge as it was. Unlike the
     * other badges, this one ignores the toolbar setting and re-posts id 4 whenever
     * showNotification is true.
     */
    private void updateCpuTempBadge(RemoteViews remoteViews, boolean showNotification) {
        int temp = CleanerUtils.getCpuTemperature();
        if (temp > 0) {
            remoteViews.setViewVisibility(R.id.badge_cool, View.VISIBLE);
            remoteViews.setTextViewText(R.id.badge_cool, temp + "℃");
        }
        if (showNotification) notificationManager.notify(4, sweepNotification);
    }

    /**
     * Each call replaces notificationLayout with a fresh view, so badge values set earlier are
     * gone until the next tick sets them again. With the toolbar setting on, the notification
     * shows the custom button view; with it off, it shows plain text. Both forms are ongoing, low
     * priority and hidden on the lock screen, and tapping the body opens MainActivity.
     */
    private Notification createSweepNotification() {
        notificationLayout = getNotificationLayout();

        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_NOTIFICATION_TOOLBAR, true)) {
            return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_broom)
                    .setContentTitle(getString(R.string.app_name))
                    .setCustomContentView(notificationLayout)
                    .setContentIntent(mainPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setOngoing(true)
                    .build();
        } else {
            return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification_broom)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.monitoring_phone_performance))
                    .setContentIntent(mainPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setOngoing(true)
                    .build();
        }
    }

    /**
     * Tapping it opens PhoneBoostActivity and dismisses the alert. Request codes 0, 1 and 2 keep
     * the activity PendingIntents of the three notifications apart.
     */
    private Notification createMemoryBoostNofitication() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_small_memory_boost);
        return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_phone_boost)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCustomContentView(remoteViews)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 1,
                        new Intent(this, PhoneBoostActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .build();
    }

    /**
     * The title embeds the formatted junk total, so building this alert runs a full junk scan.
     */
    private Notification createJunkNofitication() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_small_clean_junks);
        remoteViews.setTextViewText(R.id.notification_title, getString(R.string.found_junks_on_your_device, getTotalJunks()));
        return new NotificationCompat.Builder(this, SILENT_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_trash)
                .setContentText(getString(R.string.tap_to_free_up_space))
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCustomContentView(remoteViews)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 2,
                        new Intent(this, JunkFilesActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                )
                .build();
    }

    /**
     * Alerts use fixed ids 2 and 3, so posting again replaces the earlier alert instead of
     * stacking a new one.
     */
    public void showMemoryBoostNotification() {
        notificationManager.notify(2, createMemoryBoostNofitication());
    }

    public void showJunkNotification() {
        notificationManager.notify(3, createJunkNofitication());
    }

    /**
     * Sums the sizes from four sources into one long, for example 1,500,000 and 500,000 bytes
     * giving 2,000,000, then formats the total as a short size string. When every source is empty,
     * the result is a zero size.
     */
    private String getTotalJunks() {
        List<Junk> junkList = new ArrayList<>();
        junkList.addAll(CleanerUtils.getApkJunk(this));
        junkList.addAll(CleanerUtils.getObsoleteApks(this));
        junkList.addAll(CleanerUtils.getGalleryThumbJunks(this));
        junkList.addAll(CleanerUtils.getMemoryJunk(this));
        long totalSizes = 0;
        for (Junk junk : junkList) totalSizes += junk.getSize();
        return Formatter.formatShortFileSize(this, totalSizes);
    }

    /**
     * Called after the toolbar setting changes. It rebuilds sweepNotification in the matching form
     * and replaces the posted one under id 4.
     */
    public void toggleNotificationToolbar() {
        sweepNotification = createSweepNotification();
        notificationManager.notify(4, sweepNotification);
    }

    /**
     * Tick counter. A junk alert fires when it is a multiple of 360; at one tick per 30 seconds
     * that is every 3 hours, starting with the first tick.
     */
    int runTimes = 0;

    /**
     * Turning junk alerts on resets the counter to 0, so the next tick shows a junk alert; turning
     * them off cancels the posted alert.
     */
    public void toggleJunkNotification() {
        if (sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_JUNK_FILES, true)) {
            runTimes = 0;
        } else {
            notificationManager.cancel(3);
        }
    }

    /**
     * Only the off case acts here. When the setting is on, the loop posts the alert by itself at
     * the next tick above 75% memory.
     */
    public void toggleHighMemoryNotification() {
        if (!sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_HIGH_MEMORY, true)) {
            notificationManager.cancel(2);
        }
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * new Handler() binds to the calling thread's looper, which here is serviceLooper, so
         * every tick runs on the background thread. The first tick comes 30 seconds after the
         * message, not at once.
         */
        @Override
        public void handleMessage(Message msg) {

            final Handler handler = new Handler();
            mRunnable = () -> {
                Log.d(TAG, "Running service from background " + runTimes);
                updateRamBadge(notificationLayout, true);
                updateJunksBadge(notificationLayout, true);
                updateCpuTempBadge(notificationLayout, true);
                // The tick is rescheduled before the alert checks, so the loop repeats every
                // 30,000 ms until serviceLooper quits.
                handler.postDelayed(mRunnable, 30000);

                // While used memory stays above 75% and the setting is on, the boost alert is
                // re-posted on every tick.
                if (CleanerUtils.getUsedMemoryPercent(SweepService.this) > 75
                        && sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_HIGH_MEMORY, true)) {
                    showMemoryBoostNotification();
                }

                if (runTimes % 360 == 0 &&
                        sharedPreferences.getBoolean(SettingsFragment.KEY_PREFS_JUNK_FILES, true)) {
                    showJunkNotification();
                }
                runTimes++;
            };

            handler.postDelayed(mRunnable, 30000);

        }
    }

    /**
     * Removes the foreground notification, then stops the service, which leads to onDestroy and
     * ends the loop.
     */
    public void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Gives bound clients the running service so they can call the toggle methods after they
     * change settings.
     */
    public class SweepServiceBinder extends Binder {
        public SweepService getService() {
            return SweepService.this;
        }
    }


}

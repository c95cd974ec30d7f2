/*
 * Simulates the device for Robolectric tests. Static methods set up the shared environment before
 * a launch, namely packages, RAM, battery, camera, storage space, permissions and the media
 * provider, while each instance keeps an activity stack and the started services. launch installs
 * a counting executor for AsyncTasks, creates the manifest's content providers and shows the
 * launch screen. After that, tests act on front() and call settle or waitFor, and settle keeps
 * draining loopers and background tasks, answering permission requests and turning started intents
 * into activities and services until a round changes nothing. The executor, its counter and
 * permissionAnswer are static and outlive a single test.
 */
package host;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.tz.co.wadau.phonecleaner.LaunchScreenActivity;

import host.media.MediaStoreProvider;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, for the start example and the tests: the device (apps, RAM, battery, camera,
 * storage, permission), the files on external storage with the MediaStore stand-in over them, and
 * the system that creates the activities and services the app starts.
 */
public final class Phone {
    /**
     * The same array is granted, denied and compared against the requested permissions in the
     * tests.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Where AsyncTasks run, counted, so the host can tell when they are done. */
    private static final ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * Tasks submitted but not yet finished; settle waits while it is above zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    private static final Executor background = task -> {
        // Counted on the submitting thread before the pool sees the task, so settle cannot read
        // zero between submission and start.
        running.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                // In finally, so a task that throws still lowers the count and settle does not
                // wait forever.
                running.decrementAndGet();
            }
        });
    };

    /** How the person answers the storage permission request: null leaves it unanswered. */
    public static Boolean permissionAnswer = true;

    /**
     * The activity stack, top last; finishing activities stay in it until closeFinished removes
     * them.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Keyed by class name in start order; a second start of the same class reuses its controller.
     */
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Shared by all services, so each startCommand gets a new id.
     */
    private int startId = 0;
    /**
     * Compared by identity, so each request object is answered once even though the shadow keeps
     * returning the last one, and a later request with equal contents still counts as new.
     */
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installed, running user apps, each with its label; package names follow the labels. */
    public static void apps(String... labels) {
        for (String label : labels) {
            PackageInfo info = new PackageInfo();
            // "Gallery" becomes com.example.gallery; characters outside a-z and 0-9 after
            // lowercasing are dropped, so "My App!" becomes com.example.myapp.
            info.packageName = "com.example." + label.toLowerCase().replaceAll("[^a-z0-9]", "");
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // A non-localized label lets the package manager return it without any resources.
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.enabled = true;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
    }

    public static void memory(long total, long available) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Used memory is total minus available; 4,000,000,000 and 1,000,000,000 give 3 GB used,
        // 75%.
        info.totalMem = total;
        info.availMem = available;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Sticky, so a receiver registered later still gets it; with scale 100, level reads as a
     * percentage.
     */
    public static void battery(int level) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100));
    }

    /** Camera "0" with a flash. */
    public static void camera() {
        // Camera characteristics with a flash and two output sizes, 640x480 and 176x144.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480))
                        .addOutputSize(new Size(176, 144)).build());
        shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    /** The storage's total and free bytes, in whole blocks. */
    public static void storageSpace(long total, long free) {
        // Integer division drops any partial block, and the int cast overflows once a size exceeds
        // Integer.MAX_VALUE blocks.
        int blocks = (int) (total / ShadowStatFs.BLOCK_SIZE);
        int freeBlocks = (int) (free / ShadowStatFs.BLOCK_SIZE);
        // free is given as both the free and the available block count.
        ShadowStatFs.registerStats(storage(), blocks, freeBlocks, freeBlocks);
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(STORAGE);
    }

    /** Copies the folder's files onto external storage and puts the MediaStore stand-in over it. */
    public static void files(File folder) throws IOException {
        // With null, nothing is copied, but the provider is still registered; the tests write
        // their files with put beforehand and pass null.
        if (folder != null) FileUtils.copyDirectory(folder, storage());
        // Registered under the authority media, where MediaStore queries go.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * MyApplicationJava is already created by the host; this creates the app's own content
     * providers from its manifest (Picasso's, the FileProvider), as the phone does, and opens the
     * launch screen.
     */
    public Activity launch() {
        // Set first, so AsyncTasks started while the providers or the first screens are created
        // are counted; it also replaces any executor a test put in place.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            // GET_PROVIDERS lists the manifest's providers, and each is created with its
            // ProviderInfo, which carries its authority.
            for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // Wrapped, since a provider that cannot be created leaves the app unusable for any
            // test.
            throw new RuntimeException(e);
        }
        // settle then runs the launch screen's work and opens whatever it starts.
        show(Robolectric.buildActivity(LaunchScreenActivity.class));
        settle();
        return front();
    }

    public Activity front() {
        // Scans from the top and skips finishing activities, so a screen that called finish but is
        // not yet removed is never returned; null when every one is finishing or none exists.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing()) return activity;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        // Null once a stopped service has been removed in startServices, which SweepServiceTest
        // relies on.
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    public void back() {
        // The settle closes the screen if it finished and resumes the one beneath it.
        front().onBackPressed();
        settle();
    }

    /** Lets virtual time pass, with everything that runs in it. */
    public void waitFor(Duration duration) {
        // Steps of 100 ms with a full settle after each, so work a timer starts finishes before
        // time moves on; durations round up to the next 100 ms, 150 ms running as 200, and zero
        // runs nothing.
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * Runs the main looper, the background tasks and the services' loopers until all rest, and
     * creates each activity and service the app started, as the phone would.
     */
    public void settle() {
        // Capped at 200 rounds, so work that keeps posting more work ends the loop instead of
        // hanging; it then returns without error.
        for (int round = 0; round < 200; round++) {
            boolean busy = false;
            // The main looper goes first, since UI work there starts the tasks and intents handled
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps in 5 ms steps until every task is done; results they post to the main looper
            // are drained next round.
            while (running.get() > 0) {
                busy = true;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Other loopers, such as those of services, are idled too, and any that had work marks
            // the round busy.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (!shadowOf(looper).isIdle()) {
                    shadowOf(looper).idle();
                    busy = true;
                }
            }
            // Answers come before starting intents, so an activity that reacts to a grant by
            // starting another is handled in this same round.
            busy |= answerPermissions();
            busy |= startServices();
            busy |= startActivities();
            busy |= closeFinished();
            // Done only when no step did anything and the main looper has nothing new, since the
            // steps above may post to it.
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    private boolean answerPermissions() {
        Activity activity = front();
        // A null answer leaves the request unrecorded, so a later settle with an answer set still
        // handles it.
        if (activity == null || permissionAnswer == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) return false;
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, permissionAnswer ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granted at the app level before the callback, so a permission check inside the callback
        // already sees the grant.
        if (permissionAnswer) shadowOf(app()).grantPermissions(asked);
        // Every requested permission gets the same result.
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        return true;
    }

    private boolean startActivities() {
        boolean started = false;
        Intent intent;
        // Drains every intent started since the last round.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, intent));
                started = true;
            } catch (ClassNotFoundException | NullPointerException e) {
                // An intent for another app (such as opening a file) has no activity here.
            }
        }
        return started;
    }

    private void show(ActivityController<? extends Activity> controller) {
        // The previous top is paused and stopped unless it is finishing, in which case
        // closeFinished handles it.
        if (!activities.isEmpty() && !activities.get(activities.size() - 1).get().isFinishing()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        activities.add(controller);
        // setup takes the new activity through create, start, resume and visible.
        controller.setup();
    }

    private boolean closeFinished() {
        boolean closed = false;
        // Walks from the top down, so removing an index never shifts entries not yet visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                // Decided before the removal changes the size.
                boolean wasFront = i == activities.size() - 1;
                activities.remove(i);
                // Skips destroy for an activity that is already destroyed, so it is never
                // destroyed twice.
                if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
                // Only when the removed activity was on top is the one beneath restarted and
                // resumed.
                if (wasFront && !activities.isEmpty()) activities.get(activities.size() - 1).restart().resume();
                closed = true;
            }
        }
        return closed;
    }

    private boolean startServices() {
        boolean started = false;
        Intent intent;
        // The first start of a class creates it and registers its binder for bindService under its
        // component; later starts reuse that instance and only deliver startCommand.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                services.put(name, controller);
                shadowOf(app()).setComponentNameAndServiceForBindService(
                        new ComponentName(app(), name), controller.get().onBind(intent));
            }
            // Flags 0 and a new start id for every start.
            controller.withIntent(intent).startCommand(0, ++startId);
            started = true;
        }
        // Iterates over a copy, since services that stopped themselves are removed and destroyed
        // in the loop.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                started = true;
            }
        }
        return started;
    }

    /**
     * The phone runs capture-session callbacks given no handler on the calling thread's looper;
     * Robolectric's camera device needs a handler (tests and the start add it with @Config(shadows)).
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class Camera extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws CameraAccessException {
            // Without a handler, the callback runs on a Handler for the calling thread's looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }
}

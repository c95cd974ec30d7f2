/*
 * Drives a simulated phone from system properties. start first sets up apps, memory, battery,
 * camera, storage, the permission answer and a files folder through Phone's static setters. It
 * then launches and prints, and runs each step of the steps option in order, settling the phone
 * and printing after every one. A step is a verb and an argument split at the first colon; run
 * handles it, and its view lookups go through find and dialog. print writes the front screen's
 * texts and the dialog over it, plus only those toasts, notifications and torch modes that changed
 * since the previous print, which it keeps in the toast, posted and torch fields.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.camera2.CaptureRequest;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tz.co.wadau.phonecleaner.FlashLight;
import com.tz.co.wadau.phonecleaner.service.SweepService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start example: runs the app from its launch screen as on a phone, with the device, files
 * and steps given as -D options (see README, "Start"). Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Camera.class, qualifiers = "w411dp-h891dp")
public class Start {
    private final Context app = Phone.app();
    private Phone phone;
    /**
     * toast, torch and posted hold what print last reported; each print compares against them and
     * then overwrites them, so only changes are written.
     */
    private Toast toast;
    private Object torch;
    private final Map<Integer, String> posted = new HashMap<>();

    @Test
    public void start() throws Exception {
        // An empty apps option skips Phone.apps; otherwise the names are split on commas with any
        // spaces around them dropped, so "Maps, Chat" gives Maps and Chat.
        String apps = option("apps", "Maps,Chat,Music");
        if (!apps.isEmpty()) Phone.apps(apps.split("\\s*,\\s*"));
        Phone.memory(bytes(option("ram", "4G")), bytes(option("ramFree", "1G")));
        Phone.battery(Integer.parseInt(option("battery", "80")));
        Phone.camera();
        Phone.storageSpace(bytes(option("storage", "64G")), bytes(option("storageFree", "16G")));
        // Only "granted" grants storage before launch, but every value except "deny" makes
        // permissionAnswer true, so a value such as "ask" starts ungranted and answers yes.
        String permission = option("permission", "granted");
        if (permission.equals("granted")) Phone.grantStorage();
        Phone.permissionAnswer = !permission.equals("deny");
        String files = option("files", "");
        // An empty files option passes null to Phone.files.
        Phone.files(files.isEmpty() ? null : new File(files));
        phone = new Phone();
        System.out.println("> start");
        phone.launch();
        print();
        // Steps are separated by semicolons; blank pieces, such as the one after a trailing
        // semicolon, are skipped, and each step is trimmed before it is echoed and run.
        for (String step : option("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("> " + step.trim());
            run(step.trim());
            phone.settle();
            print();
        }
    }

    /**
     * Gives the property, or the default when it is unset, trimmed.
     */
    private static String option(String name, String value) {
        return System.getProperty(name, value).trim();
    }

    /** "4G", "512M", "20K" (powers of 1000) or plain bytes. */
    private static long bytes(String size) {
        // The last character picks the power, ignoring case: K is 1, M 2, G 3, T 4. "1.5G" gives
        // index 2, so 1.5 × 1000^3 = 1500000000; "512" has no unit letter and is read as a whole
        // number.
        int unit = "KMGT".indexOf(Character.toUpperCase(size.charAt(size.length() - 1)));
        if (unit < 0) return Long.parseLong(size);
        return (long) (Double.parseDouble(size.substring(0, size.length() - 1)) * Math.pow(1000, unit + 1));
    }

    private void run(String step) throws Exception {
        // Splitting at the first colon only keeps colons in the argument, so "set:note=a:b" gives
        // verb set and argument note=a:b. An unknown verb throws.
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0].trim()) {
            case "tap":
                tap(find(arg));
                break;
            case "set":
                // The value after the first = is used untrimmed. A RatingBar gets it as a float,
                // e.g. set:rating=4.5, and any other view is cast to TextView.
                String[] field = arg.split("=", 2);
                View view = find(field[0].trim());
                if (view instanceof RatingBar) ((RatingBar) view).setRating(Float.parseFloat(field[1]));
                else ((TextView) view).setText(field[1]);
                break;
            case "back":
                // A dialog over the front screen takes the back press first; with neither a dialog
                // nor a front screen the step does nothing.
                Dialog dialog = dialog();
                if (dialog != null) dialog.onBackPressed();
                else if (phone.front() != null) phone.back();
                break;
            case "notify":
                notify(arg);
                break;
            case "wait":
                // The argument is in seconds and may be fractional: 1.5 waits 1500 ms.
                phone.waitFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** Taps the view, or its nearest clickable parent; a disabled one takes no tap. */
    private static boolean tap(View view) {
        // Climbs the parents until it reaches a clickable view, and gives false when none is
        // clickable. A disabled target still returns true without a click, so notify does not fall
        // back to the notification's intent.
        View target = view;
        while (target != null && !target.isClickable()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) return false;
        if (target.isEnabled()) target.performClick();
        else System.out.println("  (not enabled)");
        return true;
    }

    /** By id name or text in the front window: the open dialog first, then the screen, then list rows; "row>view" finds a view in the row holding "row". */
    private View find(String target) {
        // Only the first > splits, so "Photos>delete" looks for delete inside the list row that
        // holds Photos.
        String[] parts = target.split(">", 2);
        if (phone.front() == null) throw new IllegalStateException("no screen open");
        // The dialog's window comes first, so its views win over the screen's; a null entry means
        // there is no dialog.
        View[] windows = {dialog() == null ? null : dialog().getWindow().getDecorView(),
                phone.front().getWindow().getDecorView()};
        for (View window : windows) {
            if (window == null) continue;
            // The first pass matches only views outside list rows and the second only views inside
            // them, so a screen view beats a row with the same id or text.
            View found = find(window, parts[0], false, false);
            if (found == null) found = find(window, parts[0], true, false);
            if (found == null) continue;
            if (parts.length == 1) return found;
            // Climbs from the match to the direct child of a RecyclerView, which is the row. A
            // match outside any list ends as null, and the search moves on to the next window.
            while (found != null && !(found.getParent() instanceof RecyclerView)) {
                found = found.getParent() instanceof View ? (View) found.getParent() : null;
            }
            if (found != null) found = find(found, parts[1], true, true);
            if (found != null) return found;
        }
        throw new IllegalStateException("not on screen: " + target);
    }

    private View find(View view, String target, boolean rows, boolean inList) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // getIdentifier gives 0 when the name is not an id in that package, and then only a text
        // match counts; text is compared ignoring case.
        int id = app.getResources().getIdentifier(target, "id", "com.belrovio");
        // A view matches only when its being inside a list row equals what the pass asks for.
        // Invisible views and everything under them were already skipped above.
        if (rows == inList && (id != 0 && view.getId() == id || view instanceof TextView
                && target.equalsIgnoreCase(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // inList turns true for every child of a RecyclerView and stays true for
                // everything below it.
                View found = find(group.getChildAt(i), target, rows, inList || view instanceof RecyclerView);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dialog showing over the front screen. */
    private Dialog dialog() {
        // Checks the newest shown dialog first. Each dialog's context is unwrapped down to an
        // Activity, and only a showing dialog owned by the front screen counts, so dialogs of
        // screens underneath are ignored.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == phone.front()) return dialog;
        }
        return null;
    }

    /** Taps a view of a posted notification: its own PendingIntent, or the notification's. */
    private void notify(String target) throws Exception {
        // Takes the first active notification where the target is a view in its inflated content
        // layout, or a substring of its joined title, text and layout texts.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            View found = notification.contentView == null ? null
                    : find(notification.contentView.apply(app, new FrameLayout(app)), target, false, false);
            if (found == null && !texts(notification).contains(target)) continue;
            // A found view with a clickable parent is clicked; otherwise the notification's
            // contentIntent is sent.
            if (found == null || !tap(found)) notification.contentIntent.send();
            // A notification with FLAG_AUTO_CANCEL is cancelled after the tap, as tapping one on a
            // phone does.
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getId());
            return;
        }
        throw new IllegalStateException("not in the notifications: " + target);
    }

    private void print() throws Exception {
        Activity front = phone.front();
        System.out.println("  screen " + (front == null ? "none" : front.getClass().getSimpleName()
                + texts(front.getWindow().getDecorView(), new StringBuilder())));
        Dialog dialog = dialog();
        if (dialog != null) System.out.println("  dialog" + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        // Toasts are compared by reference, so a new toast prints even when its text matches the
        // last one.
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, String> now = new HashMap<>();
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            now.put(notification.getId(), texts(notification.getNotification()));
        }
        // Writes notifications that are new or changed since the last print with their texts, and
        // ids gone since then as removed. For example, posted {1: " | Clean"} and now {1: " |
        // Done"} prints "notification 1 | Done".
        for (Integer id : now.keySet()) {
            if (!now.get(id).equals(posted.get(id))) System.out.println("  notification " + id + now.get(id));
        }
        for (Integer id : posted.keySet()) {
            if (!now.containsKey(id)) System.out.println("  notification " + id + " removed");
        }
        posted.clear();
        posted.putAll(now);
        SweepService service = phone.service(SweepService.class);
        if (service != null) {
            // flashLight is private in SweepService, so it is read by reflection; the mode is null
            // while there is no FlashLight or no camera session.
            Field field = SweepService.class.getDeclaredField("flashLight");
            field.setAccessible(true);
            FlashLight flashLight = (FlashLight) field.get(service);
            Object mode = flashLight == null || flashLight.mSession == null ? null
                    : flashLight.mBuilder.get(CaptureRequest.FLASH_MODE);
            // Only a non-null mode that differs from the last one is written. torch also takes a
            // null mode, so the same mode prints again after the session closes and reopens.
            if (mode != null && !mode.equals(torch)) {
                System.out.println("  torch " + (mode.equals(CaptureRequest.FLASH_MODE_TORCH) ? "on" : "off"));
            }
            torch = mode;
        }
    }

    private String texts(Notification notification) {
        StringBuilder out = new StringBuilder();
        // Appends the title, then the text, from the extras, each only when present, and then the
        // texts of the inflated content layout.
        for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
            if (notification.extras.getCharSequence(key) != null) out.append(" | ").append(notification.extras.getCharSequence(key));
        }
        if (notification.contentView != null) texts(notification.contentView.apply(app, new FrameLayout(app)), out);
        return out.toString();
    }

    /** The shown texts under the view, each checkbox or switch as [x] or [ ], a rating bar as its stars. */
    private static String texts(View view, StringBuilder out) {
        // Invisible views and their subtrees add nothing. The recursion appends to one builder,
        // and the returned string is everything collected so far.
        if (view.getVisibility() != View.VISIBLE) return out.toString();
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // CompoundButton is checked before text, so a checkbox or switch shows its mark with its
        // label: a checked Wi-Fi switch gives " | [x] Wi-Fi". A RatingBar has no text and gives
        // e.g. " | rating 3.5".
        if (view instanceof CompoundButton) {
            out.append(" | ").append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]").append(text.isEmpty() ? "" : " " + text);
        } else if (!text.isEmpty()) {
            out.append(" | ").append(text);
        } else if (view instanceof RatingBar) {
            out.append(" | rating ").append(((RatingBar) view).getRating());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out.toString();
    }
}

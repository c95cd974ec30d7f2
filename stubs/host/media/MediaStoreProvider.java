// Stand-in for the phone's media index (the MediaStore provider, authority "media"), which the
// host supplies and Robolectric has none of. The start and the tests register it; no app code
// does. Each query walks external storage again into an in-memory SQLite table, so deleted files
// drop out, and answers content://media/external/{images,video,audio}/media, .../file and
// .../images/thumbnails (the files in a .thumbnails folder).
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final List<String> IMAGES = Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff");
    private static final List<String> VIDEOS = Arrays.asList(
            "mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "mpeg", "mpg", "flv", "ts", "wmv");
    private static final List<String> AUDIOS = Arrays.asList(
            "mp3", "wav", "aac", "m4a", "ogg", "oga", "flac", "mid", "midi", "amr", "aiff", "opus", "wma");

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " _size INTEGER, media_type INTEGER)");
        database.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String table = "files";
        String mediaType = null;
        switch (uri.getPath()) {
            case "/external/images/media":
                mediaType = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case "/external/video/media":
                mediaType = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case "/external/audio/media":
                mediaType = "media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                break;
            case "/external/file":
                break;
            case "/external/images/thumbnails":
                table = "thumbnails";
                break;
            default:
                return null;
        }
        if (mediaType != null) {
            selection = selection == null ? mediaType : mediaType + " AND (" + selection + ")";
        }
        // The app puts " LIMIT n" at the end of its sort order; SQLiteDatabase takes it apart.
        String limit = null;
        if (sortOrder != null) {
            int at = sortOrder.toUpperCase(Locale.ROOT).lastIndexOf(" LIMIT ");
            if (at >= 0) {
                limit = sortOrder.substring(at + " LIMIT ".length()).trim();
                sortOrder = sortOrder.substring(0, at);
            }
        }

        readDisk();
        Cursor cursor = database.query(table, projection, selection, selectionArgs,
                null, null, sortOrder, limit);
        // Fills the cursor now, before the next query clears the tables.
        cursor.getCount();
        return cursor;
    }

    private void readDisk() {
        database.beginTransaction();
        try {
            // Clearing the tables restarts the row ids at 1 on every query, so an _id holds only
            // until the next query, unlike the phone's MediaStore, where a file keeps its id.
            database.delete("files", null, null);
            database.delete("thumbnails", null, null);
            addFolder(Environment.getExternalStorageDirectory(), false);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Files under a hidden folder are listed with no media type, as the phone does.
    private void addFolder(File folder, boolean hidden) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(file, hidden || file.getName().startsWith("."));
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String extension = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";

            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("title", dot > 0 ? name.substring(0, dot) : name);
            row.put("_size", file.length());
            row.put("media_type", hidden ? MediaStore.Files.FileColumns.MEDIA_TYPE_NONE : mediaType(extension));
            database.insert("files", null, row);

            if (".thumbnails".equals(folder.getName())) {
                ContentValues thumbnail = new ContentValues();
                thumbnail.put("_data", file.getAbsolutePath());
                database.insert("thumbnails", null, thumbnail);
            }
        }
    }

    private static int mediaType(String extension) {
        if (IMAGES.contains(extension)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (VIDEOS.contains(extension)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (AUDIOS.contains(extension)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri here, unlike the phone's MediaStore, which reports one
        // for its media uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting adds nothing and returns null here, whereas the phone's MediaStore adds a row
        // and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting removes nothing and reports 0 here, whereas the phone's MediaStore removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

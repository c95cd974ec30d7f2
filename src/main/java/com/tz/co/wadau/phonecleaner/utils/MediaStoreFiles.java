/*
 * Queries the device's external MediaStore for the biggest images, videos, audio files, documents
 * and remaining files, turning each returned path into a Junk record, and lists all non-empty
 * files as Duplicate records. Each list method builds a content-resolver query whose sort string
 * carries both the descending size order and a LIMIT clause. It then walks the cursor, reads each
 * size from the file on disk and returns what it collected. The getTotal methods rerun the
 * matching list query and add up the sizes, so each total costs a full query plus one file-length
 * call per row. No state is kept between calls.
 */
package com.tz.co.wadau.phonecleaner.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tz.co.wadau.phonecleaner.model.Duplicate;
import com.tz.co.wadau.phonecleaner.model.Junk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreFiles {

    /**
     * Sums the sizes of up to limit entries from getLargeImages. For example, with images of 4, 2
     * and 1 MB and limit 2, the result is 6 MB. An empty or failed query yields 0.
     */
    public static long getTotalLargeImagesSize(Context context, int limit){
        long size = 0;
        List<Junk> list = getLargeImages(context,limit);
        for (Junk j : list){
            size += j.getSize();
        }
        return size;
    }

    /**
     * Same summing as the images total, over getLargeVideos; the video query runs again on every
     * call.
     */
    public static long getTotalLargeVideosSize(Context context, int limit){
        long size = 0;
        List<Junk> list = getLargeVideos(context,limit);
        for (Junk j : list){
            size += j.getSize();
        }
        return size;
    }

    /**
     * Same summing over getLargeAudios, with a fresh query each call.
     */
    public static long getTotalLargeAudioSize(Context context, int limit){
        long size = 0;
        List<Junk> list = getLargeAudios(context,limit);
        for (Junk j : list){
            size += j.getSize();
        }
        return size;
    }

    /**
     * Same summing over getLargeDocuments, with a fresh query each call.
     */
    public static long getTotalLargeDocumentsSize(Context context, int limit){
        long size = 0;
        List<Junk> list = getLargeDocuments(context,limit);
        for (Junk j : list){
            size += j.getSize();
        }
        return size;
    }

    /**
     * Sums the entries kept by getLargeOtherFiles. There may be fewer than limit, because rows
     * that are not regular files are dropped after the LIMIT is applied.
     */
    public static long getTotalOtherLargeFilesSize(Context context, int limit){
        long size = 0;
        List<Junk> list = getLargeOtherFiles(context,limit);
        for (Junk j : list){
            size += j.getSize();
        }
        return size;
    }

    /**
     * Returns up to limit images, largest first by the MediaStore size column. Any exception is
     * printed and the entries gathered before it are still returned, so a caller cannot tell a
     * failure from a short list.
     */
    public static List<Junk> getLargeImages(Context context, int limit){
        List<Junk> junks = new ArrayList<>();
        try {
            Uri uri = MediaStore.Images.Media.getContentUri("external");
            String[] projection = { MediaStore.Images.Media.DATA };
            // The provider places this string after ORDER BY, so the appended LIMIT goes into the
            // SQL as well. For limit 10 it reads as the size column sorted descending, then LIMIT
            // 10. In SQLite a limit of 0 returns no rows and a negative limit removes the cap.
            String query = MediaStore.Images.Media.SIZE + "  COLLATE NOCASE DESC LIMIT "+limit;
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, query);

            // moveToFirst is false for an empty result, which skips the loop and leaves the list
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Inside a do-while, continue jumps to the moveToNext condition, so a row
                    // without a path is skipped rather than ending the walk.
                    if (path == null) continue;
                    File file = new File(path);

                    Junk junk = new Junk();
                    junk.setName(file.getName());
                    junk.setPath(path);
                    // The size comes from the file on disk, not from the column used for ordering.
                    // File.length() gives 0 for a missing file, so such an entry still appears
                    // with size 0.
                    junk.setSize(file.length());
                    junk.setType(5);
                    junks.add(junk);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return junks;
    }

    /**
     * Same flow as getLargeImages, run against the video table, with each entry tagged with type
     * 6.
     */
    public static List<Junk> getLargeVideos(Context context, int limit){
        List<Junk> junks = new ArrayList<>();
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = { MediaStore.Video.Media.DATA };
            String query = MediaStore.Images.Media.SIZE + "  COLLATE NOCASE DESC LIMIT "+limit;
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, query);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    if (path == null) continue;
                    File file = new File(path);

                    Junk junk = new Junk();
                    junk.setName(file.getName());
                    junk.setPath(path);
                    junk.setSize(file.length());
                    // The type code is fixed per method; callers can use it to tell these entries
                    // apart from the image entries tagged 5.
                    junk.setType(6);
                    junks.add(junk);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return junks;
    }

    /**
     * Same flow as getLargeImages, run against the audio table, with each entry tagged with type
     * 7.
     */
    public static List<Junk> getLargeAudios(Context context, int limit){
        List<Junk> junks = new ArrayList<>();
        try {
            Uri uri = MediaStore.Audio.Media.getContentUri("external");
            String[] projection = { MediaStore.Audio.Media.DATA };
            String query = MediaStore.Images.Media.SIZE + "  COLLATE NOCASE DESC LIMIT "+limit;
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, query);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (path == null) continue;
                    File file = new File(path);

                    Junk junk = new Junk();
                    junk.setName(file.getName());
                    junk.setPath(path);
                    junk.setSize(file.length());
                    junk.setType(7);
                    junks.add(junk);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return junks;
    }

    /**
     * Searches every external MediaStore file whose path ends in one of the listed office or text
     * extensions and returns the largest, up to limit.
     */
    public static List<Junk> getLargeDocuments(Context context, int limit){
        List<Junk> junks = new ArrayList<>();
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            String sortOrder = MediaStore.Images.Media.SIZE + "  COLLATE NOCASE DESC LIMIT "+limit;
            // The OR chain is passed as the selection with no arguments. SQLite's LIKE ignores
            // ASCII case by default, so a path ending in .PDF also matches.
            String query = MediaStore.Files.FileColumns.DATA + " LIKE '%.doc'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xls'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.ppt'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.pptx'"
                          +" OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt'";
            Cursor cursor = context.getContentResolver().query(uri, projection, query, null, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(path);

                    Junk junk = new Junk();
                    junk.setName(file.getName());
                    junk.setPath(path);
                    junk.setSize(file.length());
                    junk.setType(7);
                    junks.add(junk);
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return junks;
    }

    /**
     * Returns the largest external files whose paths match none of the excluded document, ebook,
     * audio, video and image extensions and that are not under an Android/data folder.
     */
    public static List<Junk> getLargeOtherFiles(Context context, int limit){
        List<Junk> junks = new ArrayList<>();
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = { MediaStore.Files.FileColumns.DATA };
            String sortOrder = MediaStore.Images.Media.SIZE + "  COLLATE NOCASE DESC LIMIT "+limit;
            // Every NOT LIKE must hold for a row to pass, so adding an extension here removes it
            // from this category. The document extensions repeat the getLargeDocuments list, which
            // keeps the two categories from overlapping.
            String query = MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.doc'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.docx'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.pdf'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.xls'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.xlsx'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.ppt'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.pptx'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.txt'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.epub'" //Exclude ebooks
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.flv'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.aac'" //Exclude Audio file
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mp3'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.wav'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.m4a'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mid'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.aiff'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mp4'" //Exclude video file
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.avi'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mkv'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mov'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.ogg'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.webm'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.3gp'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.mpeg'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.qt'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.flv'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.png'" //Exclude images
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.jpg'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.jpeg'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.gif'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.tiff'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.webp'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/Android/data/%'"
                          +" AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.bmp'";

            // The LIMIT carried in sortOrder is applied before the isFile filter below. With limit
            // 20 and three directory rows among the top 20, only 17 entries come back.
            Cursor cursor = context.getContentResolver().query(uri, projection, query, null, sortOrder);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // isFile rejects directories and paths that no longer exist, so only regular
                    // files reach the list.
                    if(new File(path).isFile()){
                        File file = new File(path);

                        Junk junk = new Junk();
                        junk.setName(file.getName());
                        junk.setPath(path);
                        junk.setSize(file.length());
                        junk.setType(7);
                        junks.add(junk);
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return junks;
    }

    /**
     * Collects every non-empty external file outside Android/data as a Duplicate, with no limit.
     * The order is the provider's default, because no sort order is given.
     */
    public static List<Duplicate> getAllFiles(Context context){
        List<Duplicate> duplicates = new ArrayList<>();
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = { MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE };
            // Filtering size greater than 0 in the query keeps zero-length entries out before any
            // disk check is made.
            String query = MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/Android/data/%'"
                    +" AND " + MediaStore.Files.FileColumns.SIZE + " > 0";

            Cursor cursor = context.getContentResolver().query(uri, projection, query, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    // The name is taken from the stored title column, not from the last segment of
                    // the path as in the large-file methods.
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                    // Unlike the large-file methods, the size here is the indexed MediaStore value
                    // rather than File.length(), so it can differ from the current length on disk.
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));

                    // Rows for directories or for files that are gone are dropped here, after the
                    // size has already been read from the cursor.
                    if(new File(path).isFile()){
                        Duplicate duplicate = new Duplicate();
                        duplicate.setName(name);
                        duplicate.setPath(path);
                        duplicate.setSize(size);
                        duplicates.add(duplicate);
                    }
                }
                while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        // If an exception occurs, the list holds whatever was added before it.
        return duplicates;
    }

}

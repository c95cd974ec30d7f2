/*
 * Maps a file path to a drawable resource by its lower-cased extension. The four fixed lists are
 * searched in order, then "apk", then a fallback. For example, "/DCIM/IMG.JPG" gives "jpg" and the
 * image icon, and "backup.tar.gz" gives "gz" and the other-file icon. No extension is in two
 * lists, so the order of the checks does not change any result. isImage uses the same image list.
 */
package com.tz.co.wadau.phonecleaner.utils;

import com.belrovio.R;

import org.apache.commons.io.FilenameUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a file's icon by its extension, ignoring case. The extension groups follow the ones
 * MediaStoreFiles filters on.
 */
public class Icons {

    /**
     * Entries are lower case because lookups lower-case the extension first.
     */
    private static final List<String> IMAGES = Arrays.asList(
            "png", "jpg", "jpeg", "gif", "tiff", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList(
            "mp4", "avi", "mkv", "mov", "ogg", "webm", "3gp", "mpeg", "qt", "flv");
    private static final List<String> AUDIOS = Arrays.asList(
            "aac", "mp3", "wav", "m4a", "mid", "aiff");
    private static final List<String> DOCUMENTS = Arrays.asList(
            "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "txt", "epub");

    /**
     * Only the text after the last dot counts. The path must not be null, or toLowerCase has
     * nothing to call on.
     */
    private static String getExtension(String path) {
        // "" for a name without a dot, so it falls through to the other-file icon.
        return FilenameUtils.getExtension(path).toLowerCase();
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(getExtension(path));
    }

    public static int getIconDrawableId(String path) {
        String extension = getExtension(path);
        if (IMAGES.contains(extension)) {
            return R.drawable.ic_file_image;
        } else if (VIDEOS.contains(extension)) {
            return R.drawable.ic_file_video;
        } else if (AUDIOS.contains(extension)) {
            return R.drawable.ic_file_audio;
        } else if (DOCUMENTS.contains(extension)) {
            return R.drawable.ic_file_document;
        } else if (extension.equals("apk")) {
            return R.drawable.ic_file_apk;
        }
        return R.drawable.ic_file_other;
    }
}

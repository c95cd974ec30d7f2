/*
 * Checks the large-file queries of MediaStoreFiles against files written to external storage and
 * read through the media provider. Its put helpers also place the files for LargeFilesTest.
 */
package com.tz.co.wadau.phonecleaner;

import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

import host.Phone;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreFilesTest {
    /** Puts a file of this many bytes on external storage. */
    static File put(String path, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Fills every byte with the path's length, so two files of equal size have equal contents
        // exactly when their path lengths match.
        Arrays.fill(bytes, (byte) path.length());
        return put(path, bytes);
    }

    /**
     * Parent folders are created as needed; the returned File points into Phone.storage().
     */
    static File put(String path, byte[] bytes) throws IOException {
        File file = new File(Phone.storage(), path);
        FileUtils.writeByteArrayToFile(file, bytes);
        return file;
    }

    private static List<String> names(List<Junk> junks) {
        List<String> names = new ArrayList<>();
        for (Junk junk : junks) names.add(junk.getName());
        return names;
    }

    @Test
    public void largeFileQueries() throws Exception {
        put("DCIM/a.jpg", 1000);
        put("DCIM/b.jpg", 3000);
        put("DCIM/c.png", 2000);
        put("Music/song.mp3", 500);
        put("Documents/report.pdf", 700);
        put("Documents/notes.txt", 900);
        put("Documents/notes.pdf.bak", 800);
        put("Download/data.zip", 600);
        put("Android/data/com.example.game/cache.bin", 5000);
        // The media provider is installed after every file exists.
        Phone.files(null);
        // Images are expected largest first and cut to the count given, so a.jpg (1000 bytes)
        // drops out of the three.
        assertEquals(Arrays.asList("b.jpg", "c.png"), names(MediaStoreFiles.getLargeImages(Phone.app(), 2)));
        // Documents are expected largest first: notes.txt at 900 bytes before report.pdf at 700.
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), names(MediaStoreFiles.getLargeDocuments(Phone.app(), 100)));
        // notes.pdf.bak counts as other, not document, while the 5000-byte file under Android/data
        // and the MP3 appear in neither list.
        assertEquals(Arrays.asList("notes.pdf.bak", "data.zip"), names(MediaStoreFiles.getLargeOtherFiles(Phone.app(), 100)));
    }
}

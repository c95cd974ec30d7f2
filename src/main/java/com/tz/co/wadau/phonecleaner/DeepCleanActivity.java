/*
 * Shows how much space large files take in five categories (images, videos, audio, documents and
 * other) and opens LargeFilesActivity for a category when its tile is tapped. onCreate binds the
 * views and wires the tiles. It then starts five AsyncTasks on the thread pool, so the
 * MediaStoreFiles queries run in parallel off the UI thread. As each task finishes, it hides its
 * spinner, shows its own size and adds that size to totalLargeFilesSize, which
 * setTotalLargeFilesSize splits into number and unit for the headline. The tasks can finish in any
 * order, so the headline is a running sum until all five have reported.
 */
package com.tz.co.wadau.phonecleaner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrovio.R;
import com.google.android.gms.ads.AdView;
import com.tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

public class DeepCleanActivity extends FilePermissionsActivity {

    public static final String TAG = DeepCleanActivity.class.getSimpleName();
    public static final String FILE_TYPE = "tz.co.wadau.phonecleaner.FILE_TYPE";
    /**
     * Passed as the second argument to every MediaStoreFiles size query in this class.
     */
    public static final int LARGE_FILES_LIST_SIZE = 100;
    AdView adView;

    ConstraintLayout imageFiles, videoFiles, audioFiles, documentFiles, otherFiles;
    ProgressBar imageFilesProgress, videoFilesProgress, audioFilesProgress, documentFilesProgress, otherFilesProgress;
    TextView imageFilesSize, videoFilesSize, audioFilesSize, documentFilesSize, otherFilesSize;
    TextView largeFilesFound, largeFilesFoundUnit;

    /**
     * Running sum shared by all five tasks. It only changes in onPostExecute, which AsyncTask runs
     * on the UI thread, so the additions never race. It starts at 0 and grows once per finished
     * task: for example, a 40 MB image total arriving first and a 1,200 MB video total next leaves
     * 1,240 MB.
     */
    long totalLargeFilesSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deep_clean);

        adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        imageFiles = findViewById(R.id.image_files);
        videoFiles = findViewById(R.id.video_files);
        audioFiles = findViewById(R.id.audio_files);
        documentFiles = findViewById(R.id.document_files);
        otherFiles = findViewById(R.id.other_files);

        imageFilesProgress = findViewById(R.id.image_files_progress);
        videoFilesProgress = findViewById(R.id.video_files_progress);
        audioFilesProgress = findViewById(R.id.audio_files_progress);
        documentFilesProgress = findViewById(R.id.document_files_progress);
        otherFilesProgress = findViewById(R.id.other_files_progress);

        imageFilesSize = findViewById(R.id.image_files_size);
        videoFilesSize = findViewById(R.id.video_files_size);
        audioFilesSize = findViewById(R.id.audio_files_size);
        documentFilesSize = findViewById(R.id.document_files_size);
        otherFilesSize = findViewById(R.id.other_files_size);
        largeFilesFound = findViewById(R.id.large_files_found);
        largeFilesFoundUnit = findViewById(R.id.large_files_found_unit);

        // Listeners are set before the scans start, so a tile can be opened while its size is
        // still loading.
        setupClickListeners();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the five scans run at the same time; a
        // plain execute() would queue them one after another on AsyncTask's serial executor.
        new SetLargeImageFilesSize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new SetLargeVideoFilesSize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new SetLargeAudioFilesSize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new SetLargeDocumentFilesSize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new SetOtherFilesSize().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        MediaStoreFiles.getTotalOtherLargeFilesSize(this,
                LARGE_FILES_LIST_SIZE);
    }

    /**
     * Each tile opens LargeFilesActivity with its own FILE_TYPE value (images 5, videos 6, audio
     * 7, documents 8, other 9). That value is the only thing that differs between the five
     * listeners.
     */
    public void setupClickListeners() {
        imageFiles.setOnClickListener(view -> {
            Intent intent = new Intent(DeepCleanActivity.this, LargeFilesActivity.class);
            intent.putExtra(FILE_TYPE, 5);
            startActivity(intent);
        });

        videoFiles.setOnClickListener(view -> {
            Intent intent = new Intent(DeepCleanActivity.this, LargeFilesActivity.class);
            intent.putExtra(FILE_TYPE, 6);
            startActivity(intent);
        });

        audioFiles.setOnClickListener(view -> {
            Intent intent = new Intent(DeepCleanActivity.this, LargeFilesActivity.class);
            intent.putExtra(FILE_TYPE, 7);
            startActivity(intent);
        });

        documentFiles.setOnClickListener(view -> {
            Intent intent = new Intent(DeepCleanActivity.this, LargeFilesActivity.class);
            intent.putExtra(FILE_TYPE, 8);
            startActivity(intent);
        });

        otherFiles.setOnClickListener(view -> {
            Intent intent = new Intent(DeepCleanActivity.this, LargeFilesActivity.class);
            intent.putExtra(FILE_TYPE, 9);
            startActivity(intent);
        });
    }

    /**
     * Splits the formatted size into its number and its unit so they can go in separate views. For
     * example, "12.5 MB" becomes "12.5" and "MB", and "12,5 MB" becomes "12,5" and "MB". The unit
     * match keeps the leading space, so it is trimmed. If the text has no match, replaceAll returns
     * it unchanged.
     */
    public void setTotalLargeFilesSize(long size) {
        String formattedSize = Formatter.formatShortFileSize(this, size);
        String filesize = formattedSize.replaceAll(".*?([\\d.,]+).*", "$1");
        String filesizeUnit = formattedSize.replaceAll(".*?([^\\d.,]+).*", "$1");
        largeFilesFound.setText(filesize);
        largeFilesFoundUnit.setText(filesizeUnit.trim());
    }

    /**
     * Computes the image total on a worker thread and publishes it on the UI thread. The other
     * four task classes follow the same pattern with a different MediaStoreFiles query and their
     * own views.
     */
    public class SetLargeImageFilesSize extends AsyncTask<Void, Void, Void> {

        /**
         * Written by doInBackground and read in onPostExecute. AsyncTask orders those two calls
         * and makes the write visible, so no extra synchronization is needed.
         */
        long fileSize = 0;

        @Override
        public Void doInBackground(Void... params) {
            fileSize = MediaStoreFiles.getTotalLargeImagesSize(DeepCleanActivity.this, LARGE_FILES_LIST_SIZE);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Added before the null check, so the headline total includes this category even if
            // its own views are missing.
            totalLargeFilesSize += fileSize;
            // If either view is null, the spinner and size text are left alone; only the running
            // sum changes.
            if (imageFilesProgress != null && imageFilesSize != null) {
                imageFilesProgress.setVisibility(View.GONE);
                imageFilesSize.setVisibility(View.VISIBLE);
                imageFilesSize.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        fileSize));

                largeFilesFound.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        totalLargeFilesSize));
                // Replaces the headline text with just the number part of the running total, and
                // puts the unit in largeFilesFoundUnit.
                setTotalLargeFilesSize(totalLargeFilesSize);
            }
        }
    }

    public class SetLargeVideoFilesSize extends AsyncTask<Void, Void, Void> {

        long fileSize = 0;

        @Override
        public Void doInBackground(Void... params) {
            fileSize = MediaStoreFiles.getTotalLargeVideosSize(DeepCleanActivity.this,
                    LARGE_FILES_LIST_SIZE);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same accumulation as the image task; whichever task finishes last leaves the full
            // five-category sum.
            totalLargeFilesSize += fileSize;
            if (videoFilesProgress != null && videoFilesSize != null) {
                videoFilesProgress.setVisibility(View.GONE);
                videoFilesSize.setVisibility(View.VISIBLE);
                videoFilesSize.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        fileSize));

                largeFilesFound.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        totalLargeFilesSize));
                setTotalLargeFilesSize(totalLargeFilesSize);
            }
        }
    }

    public class SetLargeAudioFilesSize extends AsyncTask<Void, Void, Void> {

        long fileSize = 0;

        @Override
        public Void doInBackground(Void... params) {
            fileSize = MediaStoreFiles.getTotalLargeAudioSize(DeepCleanActivity.this,
                    LARGE_FILES_LIST_SIZE);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Same accumulation as the image task; whichever task finishes last leaves the full
            // five-category sum.
            totalLargeFilesSize += fileSize;
            if (audioFilesProgress != null && audioFilesSize != null) {
                audioFilesProgress.setVisibility(View.GONE);
                audioFilesSize.setVisibility(View.VISIBLE);
                audioFilesSize.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        fileSize));
                largeFilesFound.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        totalLargeFilesSize));

                setTotalLargeFilesSize(totalLargeFilesSize);
            }
        }
    }

    public class SetLargeDocumentFilesSize extends AsyncTask<Void, Void, Void> {

        long fileSize = 0;

        @Override
        public Void doInBackground(Void... params) {
            fileSize = MediaStoreFiles.getTotalLargeDocumentsSize(DeepCleanActivity.this,
                    LARGE_FILES_LIST_SIZE);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            totalLargeFilesSize += fileSize;
            // Unlike the image, video and audio tasks, this one goes straight to
            // setTotalLargeFilesSize without first putting the full formatted total on
            // largeFilesFound.
            if (documentFilesProgress != null && documentFilesSize != null) {
                documentFilesProgress.setVisibility(View.GONE);
                documentFilesSize.setVisibility(View.VISIBLE);
                documentFilesSize.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        fileSize));

                setTotalLargeFilesSize(totalLargeFilesSize);
            }
        }
    }

    /**
     * Same pattern as the other tasks, for files counted by the other-files query.
     */
    public class SetOtherFilesSize extends AsyncTask<Void, Void, Void> {
        long fileSize = 0;

        @Override
        public Void doInBackground(Void... params) {
            fileSize = MediaStoreFiles.getTotalOtherLargeFilesSize(DeepCleanActivity.this,
                    LARGE_FILES_LIST_SIZE);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            totalLargeFilesSize += fileSize;
            // As in the document task, the headline is updated only through
            // setTotalLargeFilesSize.
            if (otherFilesProgress != null && otherFilesSize != null) {
                otherFilesProgress.setVisibility(View.GONE);
                otherFilesSize.setVisibility(View.VISIBLE);
                otherFilesSize.setText(Formatter.formatShortFileSize(DeepCleanActivity.this,
                        fileSize));

                setTotalLargeFilesSize(totalLargeFilesSize);
            }
        }
    }
}

/*
 * Finds files with identical contents and lets the user pick copies to delete. Once permissions
 * are granted, onCreate starts FindDublicateFiles, whose background step calls findDublicateFiles.
 * That method narrows all files to those sharing a size, then groups byte-equal files while
 * updating a progress bar. When the task ends or is cancelled, closeScanProgressListDublicates
 * shows either the empty state or one RecyclerView section per group. Adapter callbacks toggle
 * entries in selectedDublicates, whose total size drives the clean button, and confirming the
 * dialog passes that list to CleanerUtils for deletion.
 */
package com.tz.co.wadau.phonecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.tz.co.wadau.phonecleaner.adapter.DublicateFilesAdapter;
import com.tz.co.wadau.phonecleaner.model.Duplicate;
import com.tz.co.wadau.phonecleaner.repository.DublicateRepository;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;
import com.tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.commons.io.FileUtils;

public class DuplicateFilesActivity extends FilePermissionsActivity implements DublicateFilesAdapter.OnDublicateFileSelectedListener, DublicateFilesAdapter.OnDublicateFileClickedListener {

    public static final String TAG = DuplicateFilesActivity.class.getSimpleName();

    RecyclerView recyclerView;
    MaterialProgressBar progressIndicator;
    ConstraintLayout scanningProgress, cleaningProgress, emptyState;
    MaterialButton cancelButton;
    ExtendedFloatingActionButton cleanButton;
    AdView adView;
    DublicateRepository repository;
    /**
     * Files the user has ticked for deletion. Membership is toggled by setCleanButton, and its
     * contains and remove calls rely on Duplicate's equals.
     */
    private List<Duplicate> selectedDublicates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dublicate_files);
        adView = findViewById(R.id.adView);
        loadBannerAd(adView);

        progressIndicator = findViewById(R.id.progress);
        scanningProgress = findViewById(R.id.scanning_progress);
        cancelButton = findViewById(R.id.cancel_button);
        cleanButton = findViewById(R.id.button_clean);
        recyclerView = findViewById(R.id.recycler_view);
        cleaningProgress = findViewById(R.id.cleaning_progress);
        emptyState = findViewById(R.id.empty_state);
        repository = new DublicateRepository(getApplication());

        // Without the permissions, neither the scan nor the clean button listener is set up.
        if (hasPermissions(this, getRequiredPermissions())) {
            new DuplicateFilesActivity.FindDublicateFiles().execute();
            cleanButton.setOnClickListener(view -> showDeleteConfirmDialog());
        }
    }

    @Override
    public void onDublicateSelected(Duplicate dublicateFile) {
        // toggle the file in the selection for deletion
        // and update the clean button
        setCleanButton(cleanButton, dublicateFile);
    }

    @Override
    public void onDublicateFileClicked(Duplicate dublicateFile) {
        CleanerUtils.openFile(this, dublicateFile.getPath());
    }

    public class FindDublicateFiles extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so the UI callbacks have a list even before doInBackground assigns the
         * result.
         */
        private List<List<Duplicate>> mDublicateFiles = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Wired in onPreExecute, on the UI thread, so the button cancels this running task.
            // cancel(true) also requests an interrupt, and the scan loop stops at its next
            // isCancelled check.
            cancelButton.setOnClickListener(view -> {
                cancel(true);
            });
        }

        @Override
        public Void doInBackground(Void... params) {
            mDublicateFiles = findDublicateFiles(this);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            closeScanProgressListDublicates(mDublicateFiles);
        }

        /**
         * After cancel, AsyncTask calls this instead of onPostExecute once doInBackground returns,
         * so the groups found before stopping are still shown.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();
            closeScanProgressListDublicates(mDublicateFiles);
        }
    }

    /**
     * Runs on the task's worker thread, so progress updates are posted with runOnUiThread. Each
     * file in sameSizeFiles is compared with every file still in filesToCheck, itself included.
     * Matches are collected and removed from filesToCheck, so no file lands in two groups.
     * Example: A and B are equal, and C is the same size but different. Pass A: A and B match,
     * group [A, B] is kept, and filesToCheck becomes [C]. Pass B: C does not match, so nothing is
     * kept. Pass C: only C matches itself, a group of one, which is dropped.
     */
    public List<List<Duplicate>> findDublicateFiles(FindDublicateFiles task) {
        // Used only for the elapsed-time log line; the integer division reports whole seconds.
        long beginTimer = Calendar.getInstance().getTimeInMillis();
        // Only files that share their size with another file
        // can be duplicates, so compare contents among those.
        List<Duplicate> files = MediaStoreFiles.getAllFiles(this);
        Log.d(TAG, "All files " + files.size());
        List<Duplicate> sameSizeFiles = repository.filterSameSizeFiles(files);
        // Working copy that shrinks as files are grouped. sameSizeFiles keeps its order and size,
        // so index i stays valid for every pass.
        List<Duplicate> filesToCheck = new ArrayList<>(sameSizeFiles);
        int fileCount = sameSizeFiles.size();
        Log.d(TAG, "Found same size files " + fileCount);
        List<List<Duplicate>> dublicateFiles = new ArrayList<>();

        // Max is the number of outer passes, and setting progress to index + 1 fills the bar on
        // the last pass.
        runOnUiThread(() -> progressIndicator.setMax(fileCount));
        for (int i = 0; i < fileCount && !task.isCancelled(); i++) {
            int index = i;
            runOnUiThread(() -> progressIndicator.setProgress(index + 1));
            List<Duplicate> dublicates = new ArrayList<>();

            for (int j = 0; j < filesToCheck.size(); j++) {
                File file = new File(sameSizeFiles.get(i).getPath());
                File compareToFile = new File(filesToCheck.get(j).getPath());
                // The on-disk length check skips the content read for pairs whose sizes differ.
                if (filesToCheck.get(j) != null && file.length() == compareToFile.length()) {
                    try {
                        // contentEquals reads both files. Any exception is logged and the pair is
                        // treated as not equal.
                        if (FileUtils.contentEquals(file, compareToFile)) {
                            Duplicate dublicateFile = filesToCheck.get(j);
                            // The shown parent path loses the emulated-storage prefix; for
                            // example, /storage/emulated/0/Download becomes /Download.
                            dublicateFile.setParent(compareToFile.getParent()
                                    .replaceAll("/storage/emulated/\\d", ""));
                            dublicates.add(dublicateFile);
                            // Nulls the slot instead of removing it, because a removal would shift
                            // the indexes the inner loop is still walking. The nulls are cleared
                            // after the pass.
                            filesToCheck.set(j, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            if (dublicates.size() > 1) {  // includes duplicates and the original file
                dublicateFiles.add(dublicates);
            }
            filesToCheck.removeAll(Collections.singleton(null));
        }

        long endTimer = Calendar.getInstance().getTimeInMillis();
        Log.d(TAG, "Took: " + ((endTimer - beginTimer) / 1000) + "s");

        return dublicateFiles;
    }

    /**
     * Builds one section per group, in scan order. The first group gets null as the adapter's
     * second argument and every later group an empty string.
     */
    private void listDublicateFiles(List<List<Duplicate>> dublicateFiles) {
        SectionedRecyclerViewAdapter sectionAdapter
                = new SectionedRecyclerViewAdapter();

        for (List<Duplicate> dublicates : dublicateFiles) {
            if(dublicateFiles.indexOf(dublicates) == 0) {
                sectionAdapter.addSection(new DublicateFilesAdapter(
                        DuplicateFilesActivity.this,
                        null,
                        dublicates
                ));
            } else {
                sectionAdapter.addSection(new DublicateFilesAdapter(
                        DuplicateFilesActivity.this,
                        "",
                        dublicates
                ));
            }
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(sectionAdapter);
    }

    /**
     * Reads both files in 4 KiB chunks and stops at the first chunk where the read counts or the
     * buffers differ. The loop runs once per started chunk of file1; for example, 10,000 bytes
     * gives passes at offsets 0, 4096 and 8192. If file1 is empty, the loop never runs and the
     * result is false.
     */
    public boolean compareStream(File file1, File file2) throws IOException {
        FileInputStream stream1 = new FileInputStream(file1);
        FileInputStream stream2 = new FileInputStream(file2);

        int sizeOfBuffer = 4*1024;
        byte[] buffer1 = new byte[sizeOfBuffer];
        byte[] buffer2 = new byte[sizeOfBuffer];

        boolean same = false;
        int off = 0;
        for(;off * sizeOfBuffer < file1.length();off++) {
            same = (stream1.read(buffer1, 0, sizeOfBuffer) == stream2.read(buffer2, 0, sizeOfBuffer))
                    && Arrays.equals(buffer1, buffer2);
            if(!same) {
                break;
            }
        }

        stream1.close();
        stream2.close();

        return same;
    }

    /**
     * Sums the sizes of the current selection; the result is 0 when nothing is selected.
     */
    public long getTotalSelectedDublicateFilesSize(){
        long size = 0;
        for(Duplicate dublicateFile : selectedDublicates){
            size += dublicateFile.getSize();
        }
        return size;
    }

    /**
     * Example: ticking a 2 MB file and then a 3 MB file shows 5 MB on the button, and unticking
     * both brings it back to 0 and disables it. A selection holding only zero-byte files also
     * leaves the button disabled.
     */
    private void setCleanButton(ExtendedFloatingActionButton cleanButton,Duplicate dublicateFile){

        if(selectedDublicates.contains(dublicateFile)){
            selectedDublicates.remove(dublicateFile);
        } else {
            selectedDublicates.add(dublicateFile);
        }

        long size = getTotalSelectedDublicateFilesSize();

        cleanButton.setText(getString(R.string.clean_format,
                Formatter.formatShortFileSize(this, size)));

        if (size == 0){
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }
    /**
     * The negative button has no listener, so it only dismisses the dialog. The positive one hides
     * the clean button, starts the cleaning animation and hands the whole selection to
     * CleanerUtils.
     */
    private void showDeleteConfirmDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.permanently_delete_files)
                .setMessage(R.string.once_deleted_cannot_recover)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialogInterface, i) -> {
                    cleanButton.setVisibility(View.GONE);
                    CleanerUtils.setProgressAnimation(this, cleaningProgress, "duplicate");
                    CleanerUtils.cleanDublicateFiles(this, selectedDublicates);
                }).show();
    }

     /**
      * Called from both onPostExecute and onCancelled. The scanning overlay is always hidden, then
      * either the groups and clean button or the empty state are shown.
      */
     public void closeScanProgressListDublicates(List<List<Duplicate>> dublicateFiles) {
        scanningProgress.setVisibility(View.GONE);
        if (dublicateFiles.size() > 0) {
            emptyState.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.VISIBLE);

            listDublicateFiles(dublicateFiles);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.GONE);

        }
    }

    public void activity_duplicate_close() {
        finish();
    }

    public void rate() {
        openRateUs();
    }
}

/*
 * Lists the largest files of one media kind, chosen by an integer extra, and lets the user select
 * them and delete them permanently after confirming. onCreate wires the views and a select-all
 * checkbox. setUpLargeFilesList then picks a grid or list layout and starts ListLargeFiles, which
 * queries MediaStoreFiles and builds the adapter off the main thread. Selection changes come back
 * through onJunkSelectedListener, which syncs the select-all box and the clean button text. Both
 * read the selection from the adapter, which is null until loading finishes.
 */
package com.tz.co.wadau.phonecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;
import com.belrovio.other.ImmersiveAppCompatActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.tz.co.wadau.phonecleaner.adapter.LargeFilesAdapter;
import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;
import com.tz.co.wadau.phonecleaner.utils.MediaStoreFiles;

import java.util.ArrayList;
import java.util.List;

public class LargeFilesActivity extends ImmersiveAppCompatActivity
        implements LargeFilesAdapter.OnJunkSelectedListener {
    RecyclerView recyclerView;
    LargeFilesAdapter largeFilesAdapter;
    ConstraintLayout cleaningProgress;
    ExtendedFloatingActionButton buttonClean;
    MaterialCheckBox toggleCheck;
    ProgressBar progressBar;
    /**
     * Replaced by the query result in the background task; setupCheckbox compares the selection
     * count with its size.
     */
    List<Junk> junks = new ArrayList<>();
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        adView = findViewById(R.id.adView);
        loadBannerAd(adView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_large_files);
        cleaningProgress = findViewById(R.id.cleaning_progress);
        buttonClean = findViewById(R.id.button_clean);
        toggleCheck = findViewById(R.id.toggle_check);
        progressBar = findViewById(R.id.progress_bar);
        toggleCheck.setOnCheckedChangeListener(checkedChangeListener);
        setUpLargeFilesList();
    }

    //listener for toggle all checkbox button
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, b) -> {
        // Before the list has loaded the adapter is null, so the box only toggles and the button
        // shows a zero total.
        if (b) {
            if (largeFilesAdapter != null) {
                largeFilesAdapter.checkAll();
            }
        } else {
            if (largeFilesAdapter != null) {
                largeFilesAdapter.unCheckAll();
            }
        }

        buttonClean.setText(getString(R.string.clean_format,
                Formatter.formatShortFileSize(LargeFilesActivity.this,
                        getTotalSelectedJunkSize())));
    };

    @Override
    public void onJunkSelectedListener(Junk junk) {
        setupCheckbox();
        buttonClean.setText(getString(R.string.clean_format,
                Formatter.formatShortFileSize(LargeFilesActivity.this,
                        getTotalSelectedJunkSize())));
    }

    /**
     * The box is left as it is when only some files are selected. Changing it here fires
     * checkedChangeListener only if its state actually changes, and that listener calls checkAll
     * or unCheckAll. Example: with 3 files listed, selecting the last unselected one gives a count
     * of 3, so the box turns on.
     */
    public void setupCheckbox() {
        int selected = getSelectedJunks().size();
        if (selected == 0) {
            toggleCheck.setChecked(false);
        } else if (selected == junks.size()) {
            toggleCheck.setChecked(true);
        }
    }

    //method for getting sum of selected junks
    public long getTotalSelectedJunkSize() {
        long sizeSum = 0;
        // This local list shadows the junks field; only the adapter's selection is summed.
        List<Junk> junks = getSelectedJunks();
        for (Junk junk : junks) {
            sizeSum += junk.getSize();
        }
        return sizeSum;
    }

    private void setUpLargeFilesList() {
        //get type of large file to fetch
        int fileType = getIntent().getIntExtra(DeepCleanActivity.FILE_TYPE, 0);
        // A missing extra gives 0; then nothing is loaded and the clean button gets no click
        // listener.
        if (fileType != 0) {

            // Density converts dp to pixels: at density 2.0 the 4 dp left padding becomes 8 px and
            // the 8 dp end margin becomes 16 px.
            float scale = getResources().getDisplayMetrics().density;

            //images and videos are shown in a grid
            if (fileType == 6 ||
                    fileType == 5) {

                recyclerView.setPadding((int) (scale * 4),
                        0, 0, 0);
                //adjust for missing left padding

                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,
                        GridLayoutManager.VERTICAL, false);
                // Three columns per row.
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                //Adjust for missing padding with list type layout
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        toggleCheck.getLayoutParams();
                layoutParams.setMarginEnd((int) (8 * scale));
                toggleCheck.setLayoutParams(layoutParams);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                        LinearLayoutManager.VERTICAL, false);

                recyclerView.setLayoutManager(linearLayoutManager);
            }
            //Get large files asynchronously
            new ListLargeFiles(fileType).execute();

            // Deletion always goes through the confirm dialog; the button never cleans directly.
            buttonClean.setOnClickListener(view -> {
                showDeleteConfirmDialog();
            });
        }
    }

    //method to get selected junks
    private List<Junk> getSelectedJunks() {
        // Returns an empty list before the background task has built the adapter, so callers get a
        // zero total instead of a null.
        List<Junk> selectedJunks = new ArrayList<>();
        if (largeFilesAdapter != null) {
            selectedJunks.addAll(largeFilesAdapter.getSelectedJunks());
        }
        return selectedJunks;
    }

    //method to show delete confirm dialog
    private void showDeleteConfirmDialog() {
        // Cancel has no listener, so it only dismisses the dialog. Delete hides the button, starts
        // the progress animation, then cleans the selection as it stands when Delete is pressed.
        MaterialAlertDialogBuilder materialAlertDialogBuilder =
                new MaterialAlertDialogBuilder(LargeFilesActivity.this)
                        .setTitle(R.string.permanently_delete_files)
                        .setMessage(R.string.once_deleted_cannot_recover)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            //hide clean button  and show a progress bar while cleaning
                            buttonClean.setVisibility(View.GONE);
                            CleanerUtils.setProgressAnimation(LargeFilesActivity.this,
                                    cleaningProgress, "large_file");
                            CleanerUtils.cleanJunkFiles(LargeFilesActivity.this, getSelectedJunks());
                        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Runs the query for the type given at construction. The adapter is created here and only
     * attached to the list in onPostExecute, on the main thread.
     */
    public class ListLargeFiles extends AsyncTask<Void, Void, Void> {
        private int fileType;

        public ListLargeFiles(int fileType) {
            this.fileType = fileType;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Every type is queried with the same limit, LARGE_FILES_LIST_SIZE. A type outside 5
            // to 9 keeps the initial empty list.
            switch (fileType) {
                case 5:
                    junks = MediaStoreFiles.getLargeImages(LargeFilesActivity.this,
                            DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 6:
                    junks = MediaStoreFiles.getLargeVideos(LargeFilesActivity.this,
                            DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 7:
                    junks = MediaStoreFiles.getLargeAudios(LargeFilesActivity.this,
                            DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 8:
                    junks = MediaStoreFiles.getLargeDocuments(LargeFilesActivity.this,
                            DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
                case 9:
                    junks = MediaStoreFiles.getLargeOtherFiles(LargeFilesActivity.this,
                            DeepCleanActivity.LARGE_FILES_LIST_SIZE);
                    break;
            }
            // Built even for an unsupported type, in which case it holds the initial empty list.
            largeFilesAdapter = new LargeFilesAdapter(LargeFilesActivity.this, junks, fileType);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(largeFilesAdapter);
        }
    }

    public void activity_large_close() {
        finish();
    }

    /**
     * Only the rate flow; unlike the junk screen, no big ad is shown.
     */
    public void rate() {
        openRateUs();
    }
}

/*
 * Scans for several kinds of junk, shows each kind as a section of one list, and deletes what the
 * user has selected. Permission handling comes from FilePermissionsActivity. The ListJunks task
 * builds four JunksAdapter objects off the main thread and hands the combined adapter to the list
 * when it finishes. From then on, selection changes call onJunkSelectedListener, which recomputes
 * the selected total for the clean button. Totals are summed fresh from the adapters' selections
 * each time rather than kept in a field.
 */
package com.tz.co.wadau.phonecleaner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.R;
import com.belrovio.ads.MyBigAd;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.tz.co.wadau.phonecleaner.adapter.JunksAdapter;
import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class JunkFilesActivity extends FilePermissionsActivity
        implements JunksAdapter.OnJunkSelectedListener {
    public static final String TAG = JunkFilesActivity.class.getSimpleName();

    AdView adView;
    TextView foundJunks;
    TextView foundJunksUnit;
    ExtendedFloatingActionButton optimize;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    /**
     * Assigned in doInBackground and read on the main thread only from onPostExecute on, and
     * AsyncTask makes those writes visible there.
     */
    JunksAdapter memoryJunkAdapter;
    JunksAdapter galleryThumbAdapter;
    JunksAdapter appJunksAdapter;
    JunksAdapter obsoleteApksAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_files);
        adView = findViewById(R.id.adView);
        loadBannerAd(adView);
        foundJunks = findViewById(R.id.junks_found);
        foundJunksUnit = findViewById(R.id.junk_found_unit);
        optimize = findViewById(R.id.optimize);
        ConstraintLayout cleaningProgress = findViewById(R.id.cleaning_progress);
        progressBar = findViewById(R.id.progress_circular);
        recyclerView = findViewById(R.id.recycler_apps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        // Scanning runs in the background, and all four adapters are null until it finishes.
        // getSelectedJunks reads every one of them, so the clean button stays disabled until
        // onPostExecute sets it up.
        new ListJunks().execute();

        // Shows the cleaning animation first, then hands the current selection from all four
        // adapters to the cleaner.
        optimize.setOnClickListener(view -> {
            //start progress_animation bar for app junk
            CleanerUtils.setProgressAnimation(this, cleaningProgress, "junk");
            CleanerUtils.cleanJunkFiles(this, getSelectedJunks());
        });
    }

    private class ListJunks extends AsyncTask<Void, Void, Void> {
        SectionedRecyclerViewAdapter recyclerViewAdapter;

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            optimize.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            List<Junk> apkJunks = CleanerUtils.getApkJunk(JunkFilesActivity.this);
            List<Junk> obsoleteApks = CleanerUtils.getObsoleteApks(JunkFilesActivity.this);
            List<Junk> galleryThumbnailJunk = CleanerUtils.getGalleryThumbJunks(JunkFilesActivity.this);
            List<Junk> junks = CleanerUtils.getMemoryJunk(JunkFilesActivity.this);

            recyclerViewAdapter = new SectionedRecyclerViewAdapter();

            memoryJunkAdapter = new JunksAdapter(JunkFilesActivity.this,
                    "", junks);
            galleryThumbAdapter = new JunksAdapter(JunkFilesActivity.this,
                    "", galleryThumbnailJunk);
            // These two are built even when their lists are empty and then left out of the view,
            // because getSelectedJunks reads all four adapters and needs them to exist.
            appJunksAdapter = new JunksAdapter(JunkFilesActivity.this,
                    getString(R.string.cached_files), apkJunks);
            obsoleteApksAdapter = new JunksAdapter(JunkFilesActivity.this,
                    getString(R.string.obsolete_apk_files),
                    obsoleteApks);

            // Memory and gallery thumbnail sections are added even when their lists are empty;
            // both have an empty title.
            recyclerViewAdapter.addSection(memoryJunkAdapter);
            recyclerViewAdapter.addSection(galleryThumbAdapter);

            //add sections if only junks found
            if (apkJunks.size() > 0) recyclerViewAdapter.addSection(appJunksAdapter);
            if (obsoleteApks.size() > 0) recyclerViewAdapter.addSection(obsoleteApksAdapter);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(recyclerViewAdapter);
            // The button and the size display both sum the same selection, so right after the scan
            // they show the same total.
            setCleanButton(optimize);
            showFoundJunk();
        }
    }

    /**
     * Called only after the scan; later selection changes update the button but leave this number
     * at its post-scan value.
     */
    public void showFoundJunk() {
        String sizeText = Formatter.formatShortFileSize(this, getTotalSelectedJunkSize());
        // Splits the formatted size into number and unit. For "12.5 MB" the first pattern gives
        // "12.5" (for "12,5 MB", "12,5"). The second pattern gives " MB", the first run of
        // characters that are not digits, dots or commas, so the unit is trimmed.
        String size = sizeText.replaceAll(".*?([\\d.,]+).*", "$1");
        String unit = sizeText.replaceAll(".*?([^\\d.,]+).*", "$1");
        foundJunks.setText(size);
        foundJunksUnit.setText(unit.trim());
    }

    //collects the selected junks of all sections
    private List<Junk> getSelectedJunks() {
        // Results follow section order: memory, gallery thumbnails, cached files, obsolete APKs.
        // addAll works on this new list, so the adapters' own lists are not touched.
        List<Junk> selectedSystemJunks = new ArrayList<>(memoryJunkAdapter.getSelectedJunks());
        selectedSystemJunks.addAll(galleryThumbAdapter.getSelectedJunks());
        selectedSystemJunks.addAll(appJunksAdapter.getSelectedJunks());
        selectedSystemJunks.addAll(obsoleteApksAdapter.getSelectedJunks());
        return selectedSystemJunks;
    }

    /**
     * A total of 0 bytes leaves the button disabled, and any total above zero enables it, so
     * cleaning cannot start with nothing selected.
     */
    public void setCleanButton(ExtendedFloatingActionButton extendedFloatingActionButton) {
        long sizeSum = getTotalSelectedJunkSize();
        extendedFloatingActionButton.setText(getString(R.string.clean_format,
                Formatter.formatShortFileSize(this, sizeSum)));

        // disable clean button if no junk is selected
        if (sizeSum == 0) {
            extendedFloatingActionButton.setEnabled(false);
        } else {
            extendedFloatingActionButton.setEnabled(true);
        }
    }

    /**
     * The sum is a long, so totals past 2 GB do not wrap. For example, selections of 1,500 and
     * 2,500 bytes give 4,000.
     */
    public long getTotalSelectedJunkSize() {
        long sizeSum = 0;
        List<Junk> junks = getSelectedJunks();
        for (Junk junk : junks) {
            sizeSum += junk.getSize();
        }
        return sizeSum;
    }

    @Override
    public void onJunkSelectedListener(Junk junk) {
        setCleanButton(optimize);
    }

    public void activity_junk_close() {
        finish();
    }

    /**
     * Opens the inherited rate flow and then shows the big ad for this activity.
     */
    public void rate() {
        openRateUs();
        MyBigAd.show(JunkFilesActivity.this, null);
    }
}

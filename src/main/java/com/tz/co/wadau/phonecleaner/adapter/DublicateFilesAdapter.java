/*
 * One titled section of a sectioned RecyclerView that lists duplicate files, each row showing the
 * name, size, parent folder, an icon or image thumbnail and a checkbox. Unlike the other adapters,
 * its selection starts empty. Ticking a box toggles the file in selectedDublicates and reports it
 * through OnDublicateFileSelectedListener, while tapping the row body reports it through
 * OnDublicateFileClickedListener; the hosting Context must implement both. The section library
 * inflates list_item_duplicate_file for rows and list_title_duplicate_files for the header, then
 * calls the binders below with positions local to this section.
 */
package com.tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrovio.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Picasso;
import com.tz.co.wadau.phonecleaner.model.Duplicate;
import com.tz.co.wadau.phonecleaner.utils.Icons;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DublicateFilesAdapter extends Section {

    public static final String TAG = DublicateFilesAdapter.class.getSimpleName();

    private List<Duplicate> duplicates;
    /**
     * Starts empty, so no file is checked until the user ticks it; membership follows Duplicate's
     * equals.
     */
    private List<Duplicate> selectedDublicates = new ArrayList<>();
    private Context context;
    private OnDublicateFileSelectedListener onDublicateFileSelectedListener;
    private OnDublicateFileClickedListener onDublicateFileClickedListener;
    PackageManager packageManager;
    String label;
    /**
     * Screen density, read once so the icon padding can be given in dp and converted to pixels.
     */
    private float density;

    public DublicateFilesAdapter(Context context, String label, List<Duplicate> duplicates) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.list_item_duplicate_file)
                .headerResourceId(R.layout.list_title_duplicate_files)
                .build());

        this.label = label;
        this.duplicates = duplicates;
        this.context = context;
        packageManager = context.getPackageManager();
        density = context.getResources().getDisplayMetrics().density;

        // The two interface checks run in order, the selection listener first; a Context missing
        // either one makes construction throw.
        if (context instanceof OnDublicateFileSelectedListener) {
            onDublicateFileSelectedListener = (OnDublicateFileSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDublicateFileSelectedListener");
        }
        if (context instanceof OnDublicateFileClickedListener) {
            onDublicateFileClickedListener = (OnDublicateFileClickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDublicateFileClickedListener");
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // A null label shrinks the header text to zero height with no margins, so the section
        // shows no visible title; an empty string does not take this branch and is set as ordinary
        // text.
        if (null == label) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0
            );
            layoutParams.setMargins(0, 0, 0, 0);
            headerViewHolder.label.setLayoutParams(layoutParams);
        } else {
            headerViewHolder.label.setText(label);
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new AppsViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppsViewHolder appsViewHolder = (AppsViewHolder) holder;
        // position is the index inside duplicates, as supplied by the section library, not an
        // index in the whole RecyclerView.
        Duplicate duplicate = duplicates.get(position);

        appsViewHolder.appName.setText(duplicate.getName());
        appsViewHolder.fileSize.setText(Formatter.formatShortFileSize(context, duplicate.getSize()));
        appsViewHolder.filePath.setText(duplicate.getParent());
        // Padding is reset first because a recycled holder may still carry the 6 dp inset from a
        // non-image row, which would shrink a thumbnail.
        appsViewHolder.appIcon.setPadding(0, 0, 0, 0);
        // Image files get a 100 x 100 center-cropped thumbnail decoded from the file itself, with
        // the empty-image drawable shown while loading and on error.
        if (Icons.isImage(duplicate.getPath())) {
            Picasso.get()
                    .load(new File(duplicate.getPath()))
                    .resize(100, 100)
                    .placeholder(R.drawable.ic_action_empty_image)
                    .error(R.drawable.ic_action_empty_image)
                    .centerCrop()
                    .into(appsViewHolder.appIcon);
        } else {
            // Other files show a type icon picked from the path, inset by 6 dp; at density 2.0
            // that is 12 px, and at 2.625 the cast truncates 15.75 to 15 px.
            Glide.with(context).load(Icons.getIconDrawableId(duplicate.getPath())).into(appsViewHolder.appIcon);
            int padding =  (int)(6 * density);
            appsViewHolder.appIcon.setPadding(padding, padding, padding, padding);
        }

        // Both branches set the box so a recycled holder drops the previous row's state.
        if (selectedDublicates.contains(duplicate)) {
            appsViewHolder.checkBox.setChecked(true);
        } else {
            appsViewHolder.checkBox.setChecked(false);
        }

        // The box toggles itself when clicked; this listener only mirrors the toggle into
        // selectedDublicates and then notifies the host.
        appsViewHolder.checkBox.setOnClickListener(v -> {
            if (selectedDublicates.contains(duplicate)) {
                selectedDublicates.remove(duplicate);
            } else {
                selectedDublicates.add(duplicate);
            }
            dublicateSelected(duplicate);
        });

        // Taps on the row container are kept apart from selection: they change neither
        // selectedDublicates nor the box, and only report the file as clicked.
        appsViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dublicateClicked(duplicate);
            }
        });
    }

    @Override
    public int getContentItemsTotal() {
        return duplicates.size();
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public AppCompatImageView appIcon;
        public TextView fileSize;
        public TextView filePath;
        public MaterialCheckBox checkBox;
        public ConstraintLayout container;

        AppsViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
            fileSize = itemView.findViewById(R.id.file_size);
            filePath = itemView.findViewById(R.id.file_path);
            checkBox = itemView.findViewById(R.id.check_box);
            container = itemView.findViewById(R.id.container);
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        HeaderViewHolder(View view) {
            super(view);

            label = view.findViewById(R.id.text_app_junk);
        }
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public List<Duplicate> getSelectedDublicates() {
        return selectedDublicates;
    }

    public void dublicateSelected(Duplicate duplicate) {
        if (onDublicateFileSelectedListener != null) {
            onDublicateFileSelectedListener.onDublicateSelected(duplicate);
        }
    }

    public void dublicateClicked(Duplicate duplicate) {
        if (onDublicateFileClickedListener != null) {
            onDublicateFileClickedListener.onDublicateFileClicked(duplicate);
        }
    }

    public interface OnDublicateFileSelectedListener {
        void onDublicateSelected(Duplicate duplicate);
    }

    public interface OnDublicateFileClickedListener {
        void onDublicateFileClicked(Duplicate duplicate);
    }
}

/*
 * One titled section of a sectioned RecyclerView that lists junk entries, each with a name, a
 * formatted size, an icon and a checkbox. Every entry passed to the constructor starts selected.
 * Ticking a box toggles the entry in selectedJunks and reports it to the hosting Context through
 * OnJunkSelectedListener, which the Context must implement. getSelectedJunks exposes the live
 * selection to the host. Rows come from list_item_junk and the header from list_title, and the
 * section library binds them with positions local to this section.
 */
package com.tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrovio.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.tz.co.wadau.phonecleaner.model.Junk;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;
import java.util.List;

public class JunksAdapter extends Section {

    public static final String TAG = JunksAdapter.class.getSimpleName();

    private List<Junk> junks;
    private List<Junk> selectedJunks = new ArrayList<>();
    private Context context;
    private OnJunkSelectedListener onJunkSelectedListener;
    PackageManager packageManager;
    String label;

    public JunksAdapter(Context context, String label, List<Junk> junks) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.list_item_junk)
                .headerResourceId(R.layout.list_title)
                .build());

        this.label = label;
        this.junks = junks;
        this.context = context;
        // Selects every entry up front, so the host sees everything checked until the user unticks
        // some; membership follows Junk's equals.
        selectedJunks.addAll(junks);
        packageManager = context.getPackageManager();
        // Construction fails with a RuntimeException when the Context does not implement the
        // listener, so a built section always has one.
        if (context instanceof OnJunkSelectedListener) {
            onJunkSelectedListener = (OnJunkSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnJunkSelectedListener");
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Unlike the duplicates section, both a null and an empty label shrink the header text to
        // zero height with no margins, which hides the title.
        if (TextUtils.isEmpty(label)) {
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
        // position counts only this section's rows, so it indexes junks directly.
        Junk junk = junks.get(position);

        appsViewHolder.appName.setText(junk.getName());
        // formatShortFileSize turns the byte count into a short string with units; for example,
        // 1536 bytes shows as roughly 1.5 kB.
        appsViewHolder.junkSize.setText(Formatter.formatShortFileSize(context, junk.getSize()));
        // The icon is whatever junk.getDrawable() returns, loaded through Glide.
        Glide.with(context).load(junk.getDrawable()).into(appsViewHolder.appIcon);

        // Both branches set the box so a recycled holder does not keep the previous row's state.
        if (selectedJunks.contains(junk)) {
            appsViewHolder.checkBox.setChecked(true);
        } else {
            appsViewHolder.checkBox.setChecked(false);
        }

        // The box toggles itself when clicked; this listener only mirrors the toggle into
        // selectedJunks and then reports the entry to the host.
        appsViewHolder.checkBox.setOnClickListener(v -> {
            if (selectedJunks.contains(junk)) {
                selectedJunks.remove(junk);
            } else {
                selectedJunks.add(junk);
            }
            junkSelected(junk);
        });
    }

    @Override
    public int getContentItemsTotal() {
        return junks.size();
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public AppCompatImageView appIcon;
        public TextView junkSize;
        public MaterialCheckBox checkBox;

        AppsViewHolder(View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
            junkSize = itemView.findViewById(R.id.text_junk_size);
            checkBox = itemView.findViewById(R.id.check_box);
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
     * Returns the adapter's own list, not a copy, so edits by the caller show up on the next bind.
     */
    public List<Junk> getSelectedJunks() {
        return selectedJunks;
    }

    public void junkSelected(Junk junk) {
        if (onJunkSelectedListener != null) {
            onJunkSelectedListener.onJunkSelectedListener(junk);
        }
    }

    public interface OnJunkSelectedListener {
        void onJunkSelectedListener(Junk junk);
    }
}

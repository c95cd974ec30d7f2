// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (library not served for
// androidx): one header row and getContentItemsTotal() item rows of a SectionedRecyclerViewAdapter.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    private final SectionParameters sectionParameters;

    public Section(SectionParameters sectionParameters) {
        this.sectionParameters = sectionParameters;
    }

    public int getItemResourceId() {
        return sectionParameters.getItemResourceId();
    }

    public int getHeaderResourceId() {
        return sectionParameters.getHeaderResourceId();
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    // position is the index of the item within this section.
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}

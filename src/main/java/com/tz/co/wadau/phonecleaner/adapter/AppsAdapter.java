/*
 * Shows installed apps as rows with a label, an icon and a checkbox. It keeps a selection list in
 * which every app starts checked. Ticking a box toggles that app in the list and then reports it
 * to the hosting Context, which must implement OnAppSelectedListener. checkAll and unCheckAll
 * replace the whole selection and rebind the visible rows. getSelectedApps hands the live list to
 * the host so it can act on the current choice.
 */
package com.tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrovio.R;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsViewHolder> {
    public static final String TAG = AppsAdapter.class.getSimpleName();

    private List<ApplicationInfo> apps;
    /**
     * Live selection, seeded from apps in the constructor so every row starts checked; contains
     * and remove test membership through ApplicationInfo's equals.
     */
    private List<ApplicationInfo> selectedApps = new ArrayList<>();
    private Context context;
    private OnAppSelectedListener onAppSelectedListener;
    PackageManager packageManager;

    public AppsAdapter(Context context, List<ApplicationInfo> apps) {
        this.apps = apps;
        this.context = context;
        selectedApps.addAll(apps);
        packageManager = context.getPackageManager();
        // The host Context doubles as the listener; a Context that does not implement the
        // interface makes construction fail with a RuntimeException, so a built adapter always has
        // a listener.
        if (context instanceof OnAppSelectedListener) {
            onAppSelectedListener = (OnAppSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnAppSelectedListener");
        }
    }

    @NonNull
    @Override
    public AppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppsViewHolder appsViewHolder, int i) {
        // Reads the holder's current adapter position instead of the passed index, and uses it
        // both for the data lookup and for the item captured by the click listener below.
        int position = appsViewHolder.getAdapterPosition();
        ApplicationInfo applicationInfo = apps.get(position);

        appsViewHolder.appName.setText(packageManager.getApplicationLabel(applicationInfo));

        Glide.with(context).load(packageManager.getApplicationIcon(applicationInfo)).into(appsViewHolder.appIcon);

        // Both branches set the box explicitly because holders are recycled and would otherwise
        // keep the previous row's tick.
        if (selectedApps.contains(applicationInfo)) {
            appsViewHolder.checkBox.setChecked(true);
        } else {
            appsViewHolder.checkBox.setChecked(false);
        }

        // The checkbox flips its own checked state when clicked; this listener only mirrors that
        // flip into selectedApps and then notifies the host. It is replaced on every bind, so it
        // always acts on the item bound last.
        appsViewHolder.checkBox.setOnClickListener(v -> {
            if (selectedApps.contains(applicationInfo)) {
                selectedApps.remove(applicationInfo);
            } else {
                selectedApps.add(applicationInfo);
            }
            appSelected(applicationInfo);
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public AppCompatImageView appIcon;
        public MaterialCheckBox checkBox;

        AppsViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that edits it changes what the next
     * bind shows.
     */
    public List<ApplicationInfo> getSelectedApps() {
        return selectedApps;
    }

    /**
     * Neither bulk method calls the listener; notifyDataSetChanged makes visible rows rebind and
     * read the new selection, and without it their boxes would keep their old state.
     */
    public void checkAll() {
        selectedApps.clear();
        selectedApps.addAll(apps);
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        selectedApps.clear();
        notifyDataSetChanged();
    }

    public void appSelected(ApplicationInfo applicationInfo) {
        if (onAppSelectedListener != null) {
            onAppSelectedListener.onAppSelectedListener(applicationInfo);
        }
    }

    public interface OnAppSelectedListener {
        void onAppSelectedListener(ApplicationInfo applicationInfo);
    }
}

/*
 * A flat RecyclerView adapter that lists large files of a single kind, chosen by fileType, each
 * with a name, a size, a preview or icon and a checkbox. No file starts selected. Tapping either
 * the row or the checkbox toggles the file in selectedJunks and reports it to the host Context
 * through OnJunkSelectedListener. checkAll and unCheckAll replace the selection and rebind the
 * rows. fileType decides both the inflated row layout and how the preview is loaded, and because
 * it is fixed for each adapter, every row uses the same layout.
 */
package com.tz.co.wadau.phonecleaner.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belrovio.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Picasso;
import com.tz.co.wadau.phonecleaner.model.Junk;
import com.tz.co.wadau.phonecleaner.utils.CleanerUtils;
import com.tz.co.wadau.phonecleaner.utils.Icons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeFilesAdapter extends RecyclerView.Adapter<LargeFilesAdapter.AppsViewHolder> {

    public static final String TAG = LargeFilesAdapter.class.getSimpleName();

    private List<Junk> junks;
    /**
     * Starts empty; membership follows Junk's equals, and the list is handed out live by
     * getSelectedJunks.
     */
    private List<Junk> selectedJunks = new ArrayList<>();
    private Context context;
    private OnJunkSelectedListener onJunkSelectedListener;
    /**
     * Fixed for the adapter's life: 5 and 6 pick the media layout and thumbnails, 7 a fixed audio
     * drawable, and any other value a per-path icon.
     */
    private int fileType;

    public LargeFilesAdapter(Context context, List<Junk> junks, int fileType) {
        this.junks = junks;
        this.context = context;
        this.fileType = fileType;
        // The host Context must implement the listener, otherwise construction throws a
        // RuntimeException.
        if (context instanceof OnJunkSelectedListener) {
            onJunkSelectedListener = (OnJunkSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnJunkSelectedListener");
        }
    }

    @NonNull
    @Override
    public AppsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        // 5: images, 6: videos
        if (fileType == 5 || fileType == 6) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_large_file_media, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_large_file, parent, false);
        }

        return new AppsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AppsViewHolder appsViewHolder, int i) {
        Junk junk = junks.get(i);

        appsViewHolder.appName.setText(junk.getName());
        appsViewHolder.junkSize.setText(Formatter.formatShortFileSize(context, junk.getSize()));

        // Images are decoded from the file itself into a 250 x 250 center crop, with the
        // empty-image drawable as placeholder and on error.
        if (fileType == 5) {
            Picasso.get()
                    .load(new File(junk.getPath()))
                    .resize(250, 250)
                    .placeholder(R.drawable.ic_action_empty_image)
                    .error(R.drawable.ic_action_empty_image)
                    .centerCrop()
                    .into(appsViewHolder.appIcon);
        } else if (fileType == 6) {

            // Videos load the picture found at the path that CleanerUtils.getVideoThumbnailPath
            // returns for the video, using the same size and fallbacks.
            Picasso.get()
                    .load(new File(CleanerUtils.getVideoThumbnailPath(context, junk.getPath())))
                    .resize(250, 250)
                    .placeholder(R.drawable.ic_action_empty_image)
                    .error(R.drawable.ic_action_empty_image)
                    .centerCrop()
                    .into(appsViewHolder.appIcon);
        } else if (fileType == 7) {
            Glide.with(context).load(R.drawable.ic_action_audio_large).into(appsViewHolder.appIcon);
        } else {
            // Any other type gets an icon chosen from the file path.
            Glide.with(context).load(Icons.getIconDrawableId(junk.getPath())).into(appsViewHolder.appIcon);
        }

        // Both branches set the box so a recycled holder does not keep the previous row's tick.
        if (selectedJunks.contains(junk)) {
            appsViewHolder.checkBox.setChecked(true);
        } else {
            appsViewHolder.checkBox.setChecked(false);
        }

        // A tap on the row body does not flip the checkbox, so this handler sets the box by hand
        // to match the new selection before notifying the host.
        appsViewHolder.appListContainer.setOnClickListener(v -> {
            if (selectedJunks.contains(junk)) {
                selectedJunks.remove(junk);
                appsViewHolder.checkBox.setChecked(false);
            } else {
                selectedJunks.add(junk);
                appsViewHolder.checkBox.setChecked(true);
            }
            junkSelected(junk);
        });

        // A tap on the box already flips it, so this handler only updates selectedJunks and
        // notifies the host.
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
    public int getItemCount() {
        return junks.size();
    }

    public class AppsViewHolder extends RecyclerView.ViewHolder {

        public TextView appName;
        public AppCompatImageView appIcon;
        public TextView junkSize;
        public MaterialCheckBox checkBox;
        public ConstraintLayout appListContainer;

        AppsViewHolder(@NonNull View itemView) {
            super(itemView);

            appName = itemView.findViewById(R.id.app_name);
            appIcon = itemView.findViewById(R.id.app_icon);
            junkSize = itemView.findViewById(R.id.text_junk_size);
            checkBox = itemView.findViewById(R.id.check_box);
            appListContainer = itemView.findViewById(R.id.app_list_container);
        }
    }

    public List<Junk> getSelectedJunks() {
        return selectedJunks;
    }

    public void junkSelected(Junk junk) {
        if (onJunkSelectedListener != null) {
            onJunkSelectedListener.onJunkSelectedListener(junk);
        }
    }

    /**
     * Bulk changes skip the listener; notifyDataSetChanged makes the visible rows rebind and show
     * the new selection.
     */
    public void checkAll() {
        selectedJunks.clear();
        selectedJunks.addAll(junks);
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        selectedJunks.clear();
        notifyDataSetChanged();
    }

    public interface OnJunkSelectedListener {
        void onJunkSelectedListener(Junk junk);
    }
}

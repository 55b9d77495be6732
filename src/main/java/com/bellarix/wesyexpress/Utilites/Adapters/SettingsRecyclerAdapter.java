/*
 * Renders settings entries as rows, each with a title taken from the entry's item and an optional
 * icon. A tap reports the adapter position through OnSettingsListener. The entries list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.bellarix.wesyexpress.Utilites.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Settings;
import com.bellarix.wesyexpress.R;

import java.util.ArrayList;

public class SettingsRecyclerAdapter extends RecyclerView.Adapter<SettingsRecyclerAdapter.SettingsViewHolder> {

    private ArrayList<Settings> settings;
    private OnSettingsListener onSettingsListener;

    public SettingsRecyclerAdapter(ArrayList<Settings> settings, OnSettingsListener onSettingsListener) {

        this.settings = settings;
        this.onSettingsListener = onSettingsListener;
    }

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null root, the item's XML layout params are not applied against a parent, and
        // RecyclerView supplies default params when it attaches the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_custom_item, null, false);
        return new SettingsViewHolder(view, onSettingsListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsViewHolder holder, int position) {

        Settings set = settings.get(position);
        holder.settingsTitle.setText(set.getItem().getTitle());
        // A positive value is treated as a drawable resource id. Zero or less means no icon, and
        // the image is cleared so a recycled row does not keep the previous entry's icon.
        if (set.getImage() > 0)
            holder.settingsImage.setImageResource(set.getImage());
        else
            holder.settingsImage.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView settingsImage;
        TextView settingsTitle;

        OnSettingsListener onSettingsListener;

        public SettingsViewHolder(@NonNull View itemView, OnSettingsListener onSettingsListener) {
            super(itemView);

            settingsImage = itemView.findViewById(R.id.iv_settings_image);
            settingsTitle = itemView.findViewById(R.id.tv_settings_title);

            this.onSettingsListener = onSettingsListener;

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal or before
            // layout, so listeners should check it before indexing.
            onSettingsListener.onSettingsClick(getAdapterPosition());
        }
    }

    public interface OnSettingsListener {
        void onSettingsClick(int position);
    }
}

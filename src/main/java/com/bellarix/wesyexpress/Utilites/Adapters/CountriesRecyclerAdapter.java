/*
 * Lists countries as rows showing each one's prefix and description. A tap reports the row's
 * adapter position through OnCountryClick. The caller maps that position back into its own
 * countries list, which this adapter holds by reference.
 */
package com.bellarix.wesyexpress.Utilites.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Country;
import com.bellarix.wesyexpress.R;

import java.util.ArrayList;

public class CountriesRecyclerAdapter extends RecyclerView.Adapter<CountriesRecyclerAdapter.CountriesViewHolder> {

    private ArrayList<Country> countries;
    private OnCountryClick onCountryClick;

    public CountriesRecyclerAdapter(ArrayList<Country> countries, OnCountryClick onCountryClick) {

        this.countries = countries;
        this.onCountryClick = onCountryClick;
    }

    @NonNull
    @Override
    public CountriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null root, the width and height attributes on the item's root are not resolved
        // against a parent. RecyclerView gives the view default layout params from its
        // LayoutManager when it adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_custom_item, null, false);

        return new CountriesViewHolder(view, onCountryClick);
    }

    @Override
    public void onBindViewHolder(@NonNull CountriesViewHolder holder, int position) {

        Country country = countries.get(position);
        holder.countryPrefix.setText(country.getPrefix());
        holder.countryName.setText(country.getDescription());
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    static class CountriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView countryPrefix;
        TextView countryName;

        /**
         * Every holder receives the same listener instance from the adapter.
         */
        OnCountryClick onCountryClick;
        
        public CountriesViewHolder(@NonNull View itemView, OnCountryClick onCountryClick) {
            super(itemView);

            countryName = itemView.findViewById(R.id.tv_country_name);
            countryPrefix = itemView.findViewById(R.id.tv_country_prefix);

            this.onCountryClick = onCountryClick;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // This may be RecyclerView.NO_POSITION (-1) when the row is being removed or is not
            // yet laid out, so the listener must guard before indexing.
            onCountryClick.onCountryClick(getAdapterPosition());
        }
    }

    public interface OnCountryClick{
        void onCountryClick(int position);
    }
}

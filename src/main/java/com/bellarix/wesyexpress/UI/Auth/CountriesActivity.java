/*
 * Shows the country list from Tools.getCountries as a vertical list with dividers, and sends the
 * tapped country back to the sign-up screen. onCreate loads the list once and gives it to the
 * adapter. The same list is kept in a field, because the click callback receives only a position
 * and must look the country up. The chosen country travels in a bundle under "serializable_key",
 * which SignUpActivity.viewWillAppear reads.
 */
package com.bellarix.wesyexpress.UI.Auth;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Country;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.Utilites.Adapters.CountriesRecyclerAdapter;
import com.bellarix.wesyexpress.Utilites.Controllers.AuthController;
import com.bellarix.wesyexpress.Utilites.Controllers.ViewController;
import com.bellarix.wesyexpress.Utilites.Tools;

import java.util.ArrayList;

public class CountriesActivity extends AuthController implements CountriesRecyclerAdapter.OnCountryClick, ViewController.ActivityLifeCycle {
    /**
     * This is the same list object the adapter was built with, so a position reported by
     * onCountryClick indexes straight into it.
     */
    ArrayList<Country> countries;
    RecyclerView countriesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViewWithBackButton(R.layout.activity_countries,this);
        // Makes this screen the base controller's lifecycle callback target; both callbacks are
        // empty here.
        activityLifeCycle = this;

        countriesRecyclerView = findViewById(R.id.rv_countries);

        countries = Tools.getCountries(this);
        setupAdapter( countries );
    }

    @Override
    public void viewWillAppear() {

    }

    @Override
    public void viewWillDisAppear() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back button names SignUpActivity as its target screen.
        return super.optionsItemSelected(item,SignUpActivity.class);
    }

    @Override
    public void onCountryClick(int position) {
        Bundle bundle = new Bundle();
        // The key must match the one SignUpActivity reads. Otherwise that screen finds no country
        // and shows only "+".
        bundle.putSerializable("serializable_key", countries.get(position) );

        // popTo carries the bundle back, so the sign-up screen gets the choice in viewWillAppear.
        popTo(SignUpActivity.class,bundle);
    }

    private void setupAdapter( ArrayList<Country> countries ){
        CountriesRecyclerAdapter adapter = new CountriesRecyclerAdapter(countries,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Taking the orientation from the layout manager makes the dividers run between rows of
        // the vertical list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(countriesRecyclerView.getContext(), layoutManager.getOrientation());
        countriesRecyclerView.addItemDecoration(dividerItemDecoration);

        // The list is fixed once loaded, so item changes need not resize the RecyclerView itself.
        countriesRecyclerView.setHasFixedSize(true);
        countriesRecyclerView.setAdapter(adapter);
        countriesRecyclerView.setLayoutManager(layoutManager);
    }
}

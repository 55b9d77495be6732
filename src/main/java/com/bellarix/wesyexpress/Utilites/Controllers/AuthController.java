package com.bellarix.wesyexpress.Utilites.Controllers;

import android.os.Bundle;

public abstract class AuthController extends NavigationController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate so that ViewController.onResume finds app and userProfile set.
        setupView(this); //you elso can use setupViewWithBackButton() method by passing layout id
    }
}

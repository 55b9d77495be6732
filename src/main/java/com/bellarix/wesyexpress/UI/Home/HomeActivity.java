/*
 * Hosts the home navigation graph and wires both the toolbar and the bottom navigation bar to its
 * NavController, so picking a bottom item switches destination and the toolbar follows the current
 * destination.
 */
package com.bellarix.wesyexpress.UI.Home;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bellarix.wesyexpress.R;

import java.util.HashSet;
import java.util.Set;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NavController navController = Navigation.findNavController(this, R.id.home_nav_container);

        setupToolbarWithNavController(findViewById(R.id.home_toolbar), navController);
        NavigationUI.setupWithNavController(
                (BottomNavigationView) findViewById(R.id.bottom_navigation),
                navController
        );
    }

    private void setupToolbarWithNavController(Toolbar toolbar, NavController navController) {
        // Marking these four destinations as top level keeps the toolbar from showing an Up arrow
        // on them; any other destination in the graph gets one.
        Set<Integer> topLevelDestinations = new HashSet<>();

        topLevelDestinations.add(R.id.dialpad_item);
        topLevelDestinations.add(R.id.contacts_item);
        topLevelDestinations.add(R.id.calls_item);
        topLevelDestinations.add(R.id.settings_item);

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).build();
        // Must run after the content view is set, since the NavController is looked up from the
        // inflated host container.
        NavigationUI.setupWithNavController(toolbar, navController, appBarConfiguration);

    }
}

/*
 * Adds screen navigation to the base activity. Each push or pop starts the target activity through
 * presentActivity, then overrides the transition so a push slides in from the right and a pop
 * slides in from the left. The up arrow in the action bar is routed to a pop toward a class the
 * caller chooses.
 */
package com.bellarix.wesyexpress.Utilites.Controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.bellarix.wesyexpress.R;

public abstract class NavigationController extends ViewController {


    /**
     * Needs the action bar that setupView assigns, so setupView runs before the up arrow is
     * enabled.
     */
    protected void setupViewWithBackButton(int layout_id, Context context) {
        super.setupView(layout_id, context);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // Navigation with arrow down left side
    protected boolean optionsItemSelected(MenuItem item, Class<?> backTo){
        int id = item.getItemId();
        // Only the home (up arrow) item pops, and it reports the event as handled; any other item
        // goes to the framework's default handling.
        if (id == android.R.id.home) {
            popTo(backTo);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void popTo(Class<?> cls) {
        // Starts a new activity of the target class and does not finish the current one.
        presentActivity(cls);
        popAnimation();
    }

    protected void popTo(Class<?> cls, Bundle bundle){
        presentActivity(cls, bundle);
        popAnimation();
    }

    protected void pushTo(Class<?> cls) {
        presentActivity(cls);
        pushAnimation();
    }

    protected void pushTo(Class<?> cls, Bundle bundle) {
        presentActivity(cls, bundle);
        pushAnimation();
    }

    protected void pushAnimation(){
        pendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void popAnimation(){
        pendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void pendingTransition(int enterAnim, int exitAnim){
        // Android applies this override to the activity start that was just requested, so it must
        // follow presentActivity directly.
        overridePendingTransition(enterAnim, exitAnim);
    }
}

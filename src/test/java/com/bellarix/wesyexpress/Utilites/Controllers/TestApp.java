package com.bellarix.wesyexpress.Utilites.Controllers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;

import org.robolectric.Robolectric;
import org.welrivel.service.ABTOSipService;

import java.lang.reflect.Field;

/**
 * The host's part under Robolectric, used for every test and for the start: Android would bind
 * the manifest's SIP service to the application; Robolectric hands out a null binder unless it is
 * given the real service's, and it leaves each activity's manifest orientation unapplied. Each run
 * is a new process, so the database singleton starts empty.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = UkVoipDatabse.class.getDeclaredField("instance");
            instance.setAccessible(true);
            UkVoipDatabse last = (UkVoipDatabse) instance.get(null);
            if (last != null) last.close();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ABTOSipService service = Robolectric.setupService(ABTOSipService.class);
        Intent intent = new Intent(this, ABTOSipService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ABTOSipService.class), service.onBind(intent));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                try {
                    activity.setRequestedOrientation(getPackageManager()
                            .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        super.onCreate();
    }
}

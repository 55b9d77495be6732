package com.bellarix.wesyexpress.Utilites.Controllers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import org.robolectric.Robolectric;
import org.welrivel.service.ABTOSipService;

import java.lang.reflect.Field;

/**
 * The host's part under Robolectric, used for every test and for the start: Android would bind
 * the manifest's SIP service to the application; Robolectric hands out a null binder unless it is
 * given the real service's. Each run is a new process, so the database, profile and preferences
 * singletons start empty.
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
            Field profile = UserProfile.class.getDeclaredField("instance");
            profile.setAccessible(true);
            profile.set(null, null);
            Field app = App.class.getDeclaredField("instance");
            app.setAccessible(true);
            app.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ABTOSipService service = Robolectric.setupService(ABTOSipService.class);
        Intent intent = new Intent(this, ABTOSipService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ABTOSipService.class), service.onBind(intent));
        super.onCreate();
    }
}

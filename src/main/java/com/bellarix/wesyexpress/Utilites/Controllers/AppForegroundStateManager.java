package com.bellarix.wesyexpress.Utilites.Controllers;

/**
 * Whether the app is in front of the user; App and ViewController report the changes.
 */
public class AppForegroundStateManager {

    public enum AppForegroundState {
        IN_FOREGROUND,
        IN_BACKGROUND
    }

    public interface OnAppForegroundStateChangeListener {
        void onAppForegroundStateChange(AppForegroundState newState);
    }
}

/*
 * Stand-in for the VoIP SDK's foreground-service application class (not available): keeps the
 * running application for getApp() and starts the phone's SIP service in the foreground.
 */
package org.welrivel.sdk;

public class AbtoNotificationApplication extends AbtoApplication {

    private static AbtoNotificationApplication sApp;

    public static AbtoNotificationApplication getApp() {
        return sApp;
    }

    /**
     * Set before the phone starts, since initializeForeground reads the application through
     * getApp().
     */
    @Override
    public void onCreate() {
        sApp = this;
        super.onCreate();
        getAbtoPhone().initializeForeground(null);
    }
}

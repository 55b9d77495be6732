/*
 * Lists five settings entries in declaration order, each keeping the display title passed to its
 * constructor and returned by getTitle.
 */
package com.bellarix.wesyexpress.Utilites.Enums;

public enum SettingsItems {

    Profile("Profile"),
    OnlineShop("Online Shop"),
    AboutUs("About Us"),
    ChangeCode("Change Code"),
    Logout("Logout");

    private String title;

    SettingsItems (String title)
    {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

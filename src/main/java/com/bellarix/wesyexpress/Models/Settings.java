package com.bellarix.wesyexpress.Models;

import com.bellarix.wesyexpress.Utilites.Enums.SettingsItems;

/**
 * One settings row: its icon and the item it stands for.
 */
public class Settings {

    private int image;
    private SettingsItems item;

    public Settings(int image, SettingsItems item) {
        this.image = image;
        this.item = item;
    }

    public int getImage() { return image; }

    public SettingsItems getItem() { return item; }
}

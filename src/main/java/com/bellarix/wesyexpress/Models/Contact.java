package com.bellarix.wesyexpress.Models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A device contact cached in the database. The id is name + mobile, so a re-read replaces the row.
 * The photo is neither stored nor serialized into a Bundle.
 */
@Entity(tableName = "contacts")
public class Contact implements Serializable {

    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private String mobile;
    @Ignore
    private transient Bitmap image;

    public Contact(@NonNull String id, String name, String mobile) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
    }

    @Ignore
    public Contact(@NonNull String id, String name, String mobile, Bitmap image) {
        this(id, name, mobile);
        this.image = image;
    }

    @NonNull
    public String getId() { return id; }

    public String getName() { return name; }

    public String getMobile() { return mobile; }

    public Bitmap getImage() { return image; }
}

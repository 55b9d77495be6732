package com.bellarix.wesyexpress.Models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.bellarix.wesyexpress.Utilites.Enums.CallDirection;

/**
 * One call log row, tagged with the username that placed it.
 */
@Entity(tableName = "calls")
@TypeConverters(Call.DirectionConverter.class)
public class Call {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String mobile;
    private String date;
    private CallDirection callDirection;
    private String username;

    public Call(String mobile, String date, CallDirection callDirection, String username) {
        this.mobile = mobile;
        this.date = date;
        this.callDirection = callDirection;
        this.username = username;
    }

    public int getId() { return id; }

    /**
     * This is the only setter. Room fills the other fields through the constructor, whose
     * parameter names match the fields.
     */
    public void setId(int id) { this.id = id; }

    public String getMobile() { return mobile; }

    public String getDate() { return date; }

    public CallDirection getCallDirection() { return callDirection; }

    public String getUsername() { return username; }

    /**
     * Stores the direction by name, so reordering CallDirection does not change stored rows.
     */
    public static class DirectionConverter {
        @TypeConverter
        public static String fromDirection(CallDirection direction) {
            return direction == null ? null : direction.name();
        }

        @TypeConverter
        public static CallDirection toDirection(String name) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant,
            // for example after a constant is renamed.
            return name == null ? null : CallDirection.valueOf(name);
        }
    }
}

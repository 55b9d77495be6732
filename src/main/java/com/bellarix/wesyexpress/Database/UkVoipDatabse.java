/*
 * Holds a single Room database for the process under the file "ukvoip.db" and hands out the DAOs
 * for its two tables. The database is built from the application context on the first getInstance
 * call, and every later call returns that same object.
 */
package com.bellarix.wesyexpress.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bellarix.wesyexpress.Database.daos.CallsLogDao;
import com.bellarix.wesyexpress.Database.daos.ContactsDao;
import com.bellarix.wesyexpress.Models.Call;
import com.bellarix.wesyexpress.Models.Contact;

/**
 * The app's Room database of cached contacts and the call log. The fragments query it on the main
 * thread.
 */
@Database(entities = {Contact.class, Call.class}, version = 1, exportSchema = false)
public abstract class UkVoipDatabse extends RoomDatabase {

    private static UkVoipDatabse instance;

    // The method is synchronized so that two threads calling it at once cannot each build a
    // database over the same file.
    public static synchronized UkVoipDatabse getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), UkVoipDatabse.class, "ukvoip.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract CallsLogDao getCallsDao();

    public abstract ContactsDao getContacts();
}

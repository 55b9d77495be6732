package com.bellarix.wesyexpress.Database.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bellarix.wesyexpress.Models.Contact;

import java.util.List;

@Dao
public interface ContactsDao {

    @Query("SELECT * FROM contacts ORDER BY name")
    List<Contact> getAllContacts();

    /**
     * A contact read again (same name and mobile) replaces its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Contact> contacts);
}

/*
 * Appends call log rows and reads back the calls of one username.
 */
package com.bellarix.wesyexpress.Database.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.bellarix.wesyexpress.Models.Call;

import java.util.List;

@Dao
public interface CallsLogDao {

    @Insert
    void insertCall(Call call);

    @Query("SELECT * FROM calls WHERE username = :username ORDER BY id DESC")
    List<Call> getCallsByUsername(String username);
}

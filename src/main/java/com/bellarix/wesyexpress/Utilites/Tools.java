/*
 * Static helpers used around the app: loading a flag bitmap and a country list from assets,
 * building a URL query string, reading the device's phone contacts, and hiding or showing the soft
 * keyboard. I/O failures are logged through print to standard output. The caller then gets null,
 * or whatever was read so far, instead of an exception.
 */
package com.bellarix.wesyexpress.Utilites;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.Models.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

public class Tools {

    public static void print(String message){
        System.out.println(">>>>>>>>>>>>>>>>>>> kavo "+message+" <<<<<<<<<<<<<<<<<<<<<");
    }

    public static Bitmap getFlag(Context context, String countryCode){
        try {
            // The asset name is the lowercased code plus ".png", so "US" loads "us.png" from the
            // assets root. A missing asset raises IOException and the method returns null.
            String path = countryCode.toLowerCase();
            InputStream inputStream = context.getAssets().open(path+".png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            print(e.getLocalizedMessage());
        }
        return null;
    }

    public static ArrayList<Country> getCountries(Context context){

        ArrayList<Country> countries = new ArrayList<>();

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("countries_list.csv")));

            String mLine;

            while ((mLine = reader.readLine()) != null) {
                // Each line must hold at least three ';'-separated fields, and fields past the
                // third are dropped. A shorter line throws ArrayIndexOutOfBoundsException, which
                // is not caught here.
                String[] data = mLine.split(";");
                countries.add(new Country(data[0], data[1], data[2]));
            }
        } catch (IOException e) {
            // A read failure stops parsing, and the countries already added are still returned.
            print(e.getLocalizedMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return countries;
    }

    public static String convertMapToUriParams(Map<String, String> params) {

        StringBuilder result = new StringBuilder("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Only values are percent-encoded; keys go in as-is, and pairs follow the map's
            // iteration order. For example, {"q":"a b"} gives "?q=a%20b".
            String encodedValue = Uri.encode(entry.getValue());
            result.append(entry.getKey()).append('=').append(encodedValue).append('&');
        }

        String res = result.toString();

        // drop the trailing '&' (or the lone '?' when the map is empty)
        return res.substring(0, res.length() - 1);
    }

    public static ArrayList<Contact> getContactsFromDevice(Context context){

        ArrayList<Contact> contacts = new ArrayList<>();

        // This query needs the READ_CONTACTS permission. The Phone table returns one row per phone
        // number, so a contact with two numbers produces two Contact entries.
        final Cursor cursor =
                context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        null, null, null);

        if(cursor != null) {

            while (cursor.moveToNext()) {

                if ((cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    // The contact id opens the contact's stored photo stream. A null stream means
                    // no photo, and the bitmap then stays null.
                    InputStream photo = ContactsContract.Contacts
                            .openContactPhotoInputStream(context.getContentResolver(),
                                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));

                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    String mobile = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    Bitmap bitmap = null;

                    if (photo != null) {

                        bitmap = BitmapFactory.decodeStream(photo);
                    }

                    // The first argument joins name and number, so "Ann" and "555" give "Ann555".
                    contacts.add(new Contact(name+mobile, name, mobile, bitmap));
                }
            }
            cursor.close();
        }

        return contacts;
    }

    public static void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        // This sets the window's soft-input mode instead of opening the keyboard directly. It
        // takes effect when the window gets focus and stays set for that window.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}

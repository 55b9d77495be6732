/*
 * Robolectric tests for the contacts tab of the home screen, fed by a fake device contacts
 * provider registered before each test under the contacts authority. The provider serves rows of
 * the phone numbers table and a photo for contact id 1. The tab reads it once READ_CONTACTS is
 * granted, caches what it reads, and lists the cached contacts on a later screen. Tests cover the
 * first read, pull to refresh, the cached list, opening details, per-row photos, and the
 * permission request flow.
 */
package com.bellarix.wesyexpress.UI.Home.Contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellarix.wesyexpress.Host;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.ContactDetailsActivity;
import com.bellarix.wesyexpress.UI.Home.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** The device's contacts: rows of the phone numbers table, each with its own row id, and photos by contact id. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance from the class, so tests fill
         * the data directly; each row follows query's column order: has-number flag, row id,
         * contact id, display name, number.
         */
        static final List<Object[]> rows = new ArrayList<>();
        static byte[] photoOfContact1;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only contact 1 has a photo path here; its cursor holds a single PHOTO column with
            // the bytes set by the test, which may be null.
            if (uri.getPath().equals("/contacts/1/photo")) {
                MatrixCursor photo = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
                photo.addRow(new Object[]{photoOfContact1});
                return photo;
            }
            if (!uri.equals(Phone.CONTENT_URI)) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        DeviceContacts.rows.clear();
        // The first two rows have numbers; the third has flag 0 and a null number, and no
        // assertion expects it listed.
        DeviceContacts.rows.add(new Object[]{1, 10, 1, "Bob", "0622"});
        DeviceContacts.rows.add(new Object[]{1, 20, 2, "Alice", "0611"});
        DeviceContacts.rows.add(new Object[]{0, 30, 3, "No Number", null});
        // Reset because the field is static, so a photo set by one test doesn't carry into the
        // next.
        DeviceContacts.photoOfContact1 = null;
        Host.signIn("33611223344");
    }

    private HomeActivity openContacts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.contacts_item);
        Host.waitFor(() -> true);
        return home;
    }

    private static String listed(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.rv_contacts);
        list.measure(0, 0);
        // Laying out at 480 by 2000 binds every row, so each position has a view holder to read.
        list.layout(0, 0, 480, 2000);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Appends "name number;" per row in adapter order, so a row named A with number 01
            // adds "A 01;".
            names.append(((TextView) holder.itemView.findViewById(R.id.tv_contact_name)).getText())
                    .append(' ').append(((TextView) holder.itemView.findViewById(R.id.tv_contact_mobile)).getText())
                    .append(';');
        }
        return names.toString();
    }

    @Test
    public void readsCachesRefreshesAndOpensDetails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivity home = openContacts();
        // The first read keeps the provider's order and leaves out the row without a number.
        assertEquals("Bob 0622;Alice 0611;", listed(home));

        // pull to refresh after the device's contacts changed: the gesture shows the spinner,
        // then tells the listener
        DeviceContacts.rows.set(0, new Object[]{1, 40, 4, "Carol", "0633"});
        SwipeRefreshLayout refresh = home.findViewById(R.id.contacts_refresh_layout);
        // Reflection on the private mListener field reaches the listener the layout would call
        // after a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        Host.waitFor(() -> !refresh.isRefreshing());
        assertEquals("Carol 0633;Alice 0611;", listed(home));

        // a new screen lists the cache, read twice without duplicates, though the device is empty
        DeviceContacts.rows.clear();
        HomeActivity again = openContacts();
        // With the device empty, the new screen lists the cache: the three contacts read so far,
        // in name order, each once, though one contact was read by both the first load and the
        // refresh.
        assertEquals("Alice 0611;Bob 0622;Carol 0633;", listed(again));

        RecyclerView list = again.findViewById(R.id.rv_contacts);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(again).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Alice", ((Contact) details.getSerializableExtra("serializable_key")).getName());
    }

    @Test
    public void rowsShowTheirOwnContactsPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 2 by 2 bitmap as PNG bytes to serve as contact 1's photo.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DeviceContacts.photoOfContact1 = png.toByteArray();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        RecyclerView list = openContacts().findViewById(R.id.rv_contacts);

        // one row shows Bob, who has a photo, then is reused for Alice, who has none
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder by hand, so the same holder is bound to position 0 and then
        // to position 1, as a recycled row would be.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        ImageView image = row.itemView.findViewById(R.id.iv_contact_image);
        Drawable placeholder = image.getDrawable();
        adapter.bindViewHolder(row, 0);
        Drawable photo = image.getDrawable();
        // Binding position 0, contact id 1 with a photo, replaces the layout's initial drawable.
        assertNotSame(placeholder, photo);
        adapter.bindViewHolder(row, 1);
        // Rebinding to position 1, contact id 2 with no photo, must not keep the previous row's
        // photo.
        assertNotSame(photo, image.getDrawable());
    }

    @Test
    public void withoutPermissionAsksAndReadsOnceGranted() {
        HomeActivity home = openContacts();
        // Without the permission, opening the tab asks for READ_CONTACTS; the request's code and
        // permissions are passed back below as granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.waitFor(() -> true);
        assertEquals("Bob 0622;Alice 0611;", listed(home));
    }
}

/*
 * Shows the device's contacts in a list, keeping a copy in the local database. When the view is
 * created it reads that copy. If the copy is empty, or the user swipes to refresh, it imports from
 * the device, which needs the READ_CONTACTS permission. If the permission is already held the
 * import runs at once. Otherwise the system prompt's answer arrives in onRequestPermissionsResult,
 * which runs the same steps: show the dialog, read the device, save. Saving inserts into the
 * database, stops the refresh spinner, rebuilds the adapter and dismisses the progress dialog;
 * tapping a row opens a details screen with that contact attached.
 */
package com.bellarix.wesyexpress.UI.Home.Contacts;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Database.daos.ContactsDao;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Base.BaseFragment;
import com.bellarix.wesyexpress.UI.ContactDetailsActivity;
import com.bellarix.wesyexpress.Utilites.Adapters.ContactsRecyclerAdapter;
import com.bellarix.wesyexpress.Utilites.Tools;

import java.util.List;

public class ContactsFragment extends BaseFragment implements ContactsRecyclerAdapter.OnContactClick {
    /**
     * Created on first use and reused for every later import.
     */
    private ProgressDialog dialog;
    private ContactsDao mContactsDao;
    private RecyclerView contactsRecyclerView;
    private SwipeRefreshLayout contactsRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        contactsRefreshLayout = view.findViewById(R.id.contacts_refresh_layout);
        contactsRecyclerView = view.findViewById(R.id.rv_contacts);

        contactsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Imports only while the spinner is showing; saveContactsInDB is what turns it off
                // again.
                if(contactsRefreshLayout.isRefreshing()) {
                    requestReadContacts();
                }

            }
        });

        mContactsDao = UkVoipDatabse.getInstance(requireContext()).getContacts();

        // The database is read on the calling thread, before the view is returned.
        List<Contact> contactsList = mContactsDao.getAllContacts();

        // An empty copy, as on first launch, leads to a device import instead of an empty list.
        if(contactsList.size() == 0) {
            requestReadContacts();
        } else {
            setupAdapter(contactsList);
        }

        return view;
    }

    private void requestReadContacts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requireActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {

                showDialogMessage();

                List<Contact> contactArrayList = Tools.getContactsFromDevice(requireContext());

                saveContactsInDB(contactArrayList);

            } else {
                // Code 101 is what onRequestPermissionsResult matches to recognise this request;
                // the answer arrives there, not here.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 101);
            }
        }
    }

    private void setupAdapter(List<Contact> contacts) {
        // A new adapter is built on every call and replaces the previous one once the posted
        // runnable runs.
        ContactsRecyclerAdapter contactsRecyclerAdapter = new ContactsRecyclerAdapter(contacts, this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(contactsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // A refresh comes back here with the divider already in place.
        if (contactsRecyclerView.getItemDecorationCount() == 0)
            contactsRecyclerView.addItemDecoration(dividerItemDecoration);
        contactsRecyclerView.setHasFixedSize(true);
        // Attaching the adapter is queued on the view's message queue, so it happens on a later
        // pass rather than immediately.
        contactsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                contactsRecyclerView.setAdapter(contactsRecyclerAdapter);
            }
        });
    }

    private void saveContactsInDB(List<Contact> contacts) {
        mContactsDao.insertAll(contacts);
        contactsRefreshLayout.setRefreshing(false);
        // The list shown is the one just read from the device, not a fresh read of the database.
        setupAdapter(contacts);
        hideDialog();
    }

    private void showDialogMessage() {
        if(dialog == null) {
            dialog = new ProgressDialog(requireContext());
            dialog.setMessage("loading your contacts...");
            dialog.setCancelable(false);
        }

        dialog.show();
    }

    private void hideDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onContactClick(Contact contact) {
        Bundle args = new Bundle();
        // putSerializable needs Contact to be Serializable, and the details screen has to read it
        // back under this same key.
        args.putSerializable("serializable_key", contact);

        Intent details = new Intent(requireActivity(), ContactDetailsActivity.class);
        details.putExtras(args);
        requireContext().startActivity(details);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 101) {
            // an interrupted permission request delivers empty results
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDialogMessage();

                List<Contact> contactArrayList = Tools.getContactsFromDevice(requireContext());

                saveContactsInDB(contactArrayList);
            }
        } else {
            // Other request codes go to the base class untouched.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Shows the signed-in user's call history in a list and redials on tap. onCreateView reads that
 * user's calls and all contacts from the local database on the calling thread, then hands both to
 * the adapter. The adapter reports taps by position through onCallClick, which indexes the same
 * calls list and opens the call screen with the number under phone_key.
 */
package com.bellarix.wesyexpress.UI.Home.CallLogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellarix.wesyexpress.Database.UkVoipDatabse;
import com.bellarix.wesyexpress.Database.daos.CallsLogDao;
import com.bellarix.wesyexpress.Database.daos.ContactsDao;
import com.bellarix.wesyexpress.Models.Call;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;
import com.bellarix.wesyexpress.UI.Base.BaseFragment;
import com.bellarix.wesyexpress.UI.Calls.AudioCallActivity;
import com.bellarix.wesyexpress.Utilites.Adapters.CallsRecyclerAdapter;
import com.bellarix.wesyexpress.Utilites.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class CallLogsFragment extends BaseFragment
        implements CallsRecyclerAdapter.OnCallsClick {
    private ArrayList<Call> calls;
    private RecyclerView callsRecyclerView;
    private SwipeRefreshLayout logsRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_logs, container, false);

        logsRefreshLayout = view.findViewById(R.id.logs_refresh_layout);
        callsRecyclerView = view.findViewById(R.id.rv_calls);
        // The spinner shows while the lists load and is cleared at the end of setupAdapter.
        logsRefreshLayout.setRefreshing(true);

        logsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only clears the spinner; the list is read once per view creation.
                logsRefreshLayout.setRefreshing(false);
            }
        });

        calls = new ArrayList<>();

        ContactsDao contactsDao = UkVoipDatabse.getInstance(requireContext()).getContacts();
        CallsLogDao callsLogDao = UkVoipDatabse.getInstance(requireContext()).getCallsDao();

        UserProfile userProfile = UserProfile.shared(requireContext());
        String username = userProfile.getUserData().getUsername();

        // Only calls stored under the current username are listed.
        calls.addAll(callsLogDao.getCallsByUsername(username));

        setupAdapter(calls, contactsDao.getAllContacts());
        return view;
    }

    private void setupAdapter(ArrayList<Call> calls, List<Contact> contacts) {

        // The adapter gets the same calls list that onCallClick indexes, so tap positions line up
        // with entries.
        CallsRecyclerAdapter adapter = new CallsRecyclerAdapter(calls, contacts, this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                callsRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        callsRecyclerView.setHasFixedSize(true);
        callsRecyclerView.addItemDecoration(dividerItemDecoration);
        callsRecyclerView.setAdapter(adapter);
        logsRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCallClick(int position) {
        // position must be a valid index into calls, otherwise get throws
        // IndexOutOfBoundsException.
        Call call = calls.get(position);
        Bundle b = new Bundle();
        // AudioCallActivity reads phone_key as both the number to dial and the displayed name.
        b.putString("phone_key", call.getMobile());
        Intent intent = new Intent(requireActivity(), AudioCallActivity.class);
        intent.putExtras(b);
        requireContext().startActivity(intent);
        System.out.println(">>>>>>>>>>>>> " + call.getMobile() + " <<<<<<<<<<<<<<");
    }

}

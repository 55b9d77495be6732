/*
 * Fills a RecyclerView with call-log rows, each showing a display name, the call's date and an
 * icon for its direction. The name comes from the first contact whose mobile string exactly equals
 * the call's number, and falls back to the raw number. Both lists are held by reference, so
 * callers that change them must notify the adapter themselves. Row taps go to OnCallsClick as the
 * row's adapter position, and the caller looks the call up from that.
 */
package com.bellarix.wesyexpress.Utilites.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Call;
import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;

import java.util.ArrayList;
import java.util.List;

public class CallsRecyclerAdapter extends RecyclerView.Adapter<CallsRecyclerAdapter.CallsViewHolder> {

    private ArrayList<Call> mCalls;
    private List<Contact> mContacts;
    private OnCallsClick onCallsClick;

    public CallsRecyclerAdapter(ArrayList<Call> mCalls, List<Contact> mContacts, OnCallsClick onCallsClick) {

        this.mCalls = mCalls;
        this.mContacts = mContacts;
        this.onCallsClick = onCallsClick;
    }

    @NonNull
    @Override
    public CallsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the item's XML layout params be resolved
        // against the RecyclerView, which then attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calls_custom_item, parent, false);

        return new CallsViewHolder(view, onCallsClick);
    }

    @Override
    public void onBindViewHolder(@NonNull CallsViewHolder holder, int position) {

        Call call = mCalls.get(position);

        // This is the default label: for a call from "555" with no contact whose mobile is exactly
        // "555", the row shows "555". Matching is plain string equality, so "+1 555" and "555" do
        // not match, and each contact's mobile must be non-null because equals is called on it.
        String name = call.getMobile();

        // The scan is linear on every bind, so each row shown costs one comparison per contact.
        for(Contact contact: mContacts)
            if (contact.getMobile().equals(call.getMobile())) {
                name = contact.getName();
                break;
            }

        holder.callName.setText(name);

        holder.callDate.setText(call.getDate());

        switch (call.getCallDirection()){

            case Outgoing:
                holder.callIcon.setImageResource(R.drawable.ic_outgoing_call);
                break;

            case Incoming:
                holder.callIcon.setImageResource(R.drawable.ic_incoming_call);
                break;

            case Missed:
                holder.callIcon.setImageResource(R.drawable.ic_missed_call);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mCalls.size();
    }

    static class CallsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView callIcon;
        TextView callName;
        TextView callDate;

        OnCallsClick onCallsClick;

        public CallsViewHolder(@NonNull View itemView, OnCallsClick onCallsClick) {
            super(itemView);

            callName = itemView.findViewById(R.id.tv_calls_name);
            callDate = itemView.findViewById(R.id.tv_calls_date);
            callIcon = itemView.findViewById(R.id.iv_calls_icon);

            this.onCallsClick = onCallsClick;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed or before layout, so listeners must check for it before indexing.
            onCallsClick.onCallClick(getAdapterPosition());
        }
    }

    public interface OnCallsClick {
        void onCallClick(int position);
    }
}

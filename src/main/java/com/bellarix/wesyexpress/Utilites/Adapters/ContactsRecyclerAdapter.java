/*
 * Shows contacts as rows with name, number and photo, and uses a default person icon when a
 * contact has no bitmap. A tap hands the tapped Contact itself to OnContactClick, so the caller
 * never has to map positions back into its own list. The list is held by reference and is read
 * again when the tap arrives.
 */
package com.bellarix.wesyexpress.Utilites.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarix.wesyexpress.Models.Contact;
import com.bellarix.wesyexpress.R;

import java.util.List;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter<ContactsRecyclerAdapter.ContactsViewHolder> {

    private List<Contact> contacts;
    private OnContactClick onContactClick;

    public ContactsRecyclerAdapter(List<Contact> contacts, OnContactClick onContactClick) {

        this.contacts = contacts;
        this.onContactClick = onContactClick;
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_custom_item, parent, false);

        return new ContactsViewHolder(view, onContactClick);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, int position) {

        Contact contact = contacts.get(position);
        holder.contactName.setText(contact.getName());
        holder.contactMobile.setText(contact.getMobile());

        // Both branches set the image because holders are recycled. Without the else, a row for a
        // contact with no photo would keep the previous occupant's bitmap.
        if (contact.getImage() != null)
            holder.contactImage.setImageBitmap(contact.getImage());
        else
            holder.contactImage.setImageResource(R.drawable.ic_baseline_person_24);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * The class is non-static so that onClick can read the enclosing adapter's contacts list.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView contactImage;
        TextView contactName;
        TextView contactMobile;

        OnContactClick onContactClick;

        public ContactsViewHolder(@NonNull View itemView, OnContactClick onContactClick) {
            super(itemView);

            contactImage = itemView.findViewById(R.id.iv_contact_image);
            contactName = itemView.findViewById(R.id.tv_contact_name);
            contactMobile = itemView.findViewById(R.id.tv_contact_mobile);

            this.onContactClick = onContactClick;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The layout position is the index the user saw on screen. It is looked up in the list
            // as that list stands at tap time.
            onContactClick.onContactClick(contacts.get(getLayoutPosition()));
        }
    }

    public interface OnContactClick {
        void onContactClick(Contact contact);
    }
}

/*
 * Renders each contact in a list as a row showing a selection icon, the contact's name and a
 * company-or-person icon. Rows are recycled through a view holder stored in the row's tag.
 * Selection state is read from the owning fragment's selectedContacts each time a row is bound, so
 * the fragment must refresh the list after changing that set.
 */
package com.zenvolio.service.contact.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.service.R;
import com.zenvolio.service.model.Contact;
import com.zenvolio.service.util.widget.ItemListAdapter;

import java.util.List;

/**
 * Adapter for the list of contacts.
 */
class ContactAdapter extends ItemListAdapter {
	/**
	 * Source of the selection set and of the activity the inflater comes from.
	 */
	final ContactListFragment owner;
	LayoutInflater inflater;
    
    public ContactAdapter(ContactListFragment fragment, Context context, List contacts) {
        super(context, 0, contacts);
        owner = fragment;
        // Taken from the fragment's activity, so the fragment must already be attached when the
        // adapter is built.
        inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= 0 && position <= getCount()) {
            Contact contact = (Contact)getItem(position);
            if (contact == null) {
                return convertView;
            }
            ContactViewHolder viewHolder;
            View itemView;

            // A convertView without a holder tag is not one of these rows, so a fresh row is
            // inflated and its two child views are found once by their tags.
            if (convertView == null || convertView.getTag() == null) {
                itemView = inflater.inflate(R.layout.contact_entry, null);
                viewHolder = new ContactViewHolder();
                viewHolder.selectionIcon = (ImageView) itemView.findViewWithTag("selectionStatus");
                viewHolder.nameText = (TextView) itemView.findViewWithTag("contactText");
                itemView.setTag(viewHolder);
            }
            else {
                itemView = convertView;
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            // selection icon shows whether the contact is selected
            ImageView selectionIcon = viewHolder.selectionIcon;
            selectionIcon.setVisibility(View.VISIBLE);
            if (owner.selectedContacts.contains(contact)) {
                selectionIcon.setImageResource(R.drawable.btn_question_selected);
            } else {
                selectionIcon.setImageResource(R.drawable.btn_question_normal);
            }

            // Example: first name "Ann" and no last name gives "Ann "; no first name and last name
            // "Lee" gives "Lee"; both missing gives an empty string.
            String name = (contact.getFirstName() != null ? contact.getFirstName() + " " : "") + (contact.getLastName() != null ? contact.getLastName() : "");
            viewHolder.nameText.setText(name);

            // depending on company-contact or not set different icon
            if (contact.isCompany())
            	viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cont_office, 0, 0, 0);
            else
            	viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cont_person, 0, 0, 0);

            return itemView;
        }
        else {
            return convertView;
        }
    }
}

/*
 * Queries the device's phone rows, groups the numbers under each display name in name order, and
 * lists the names. A click hands the name and its numbers to the host activity, which must
 * implement DetailsListener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The Favourites page: the device's starred contacts, by name, with their numbers.
 * AllContactsFragment lists every contact through the same code.
 */
public class ContactsFragment extends ListFragment {
	/**
	 * Bound as STARRED=1, so only starred rows come back; a subclass that nulls both fields gets
	 * every row.
	 */
	String selection = Phone.STARRED + "=?";
	String[] selectionArgs = { "1" };
	private final LinkedHashMap<String, ArrayList<String>> contacts = new LinkedHashMap<String, ArrayList<String>>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshContacts();
	}

	public final void refreshContacts() {
		// Emptied first so a refresh does not append numbers twice.
		contacts.clear();
		Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, selection, selectionArgs, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				// Rows with the same display name merge into one entry: two rows for one name give
				// one list item with two numbers.
				if (!contacts.containsKey(name))
					contacts.put(name, new ArrayList<String>());
				contacts.get(name).add(cursor.getString(1));
			}
			cursor.close();
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>(contacts.keySet())));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) l.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putStringArrayList("numbers", contacts.get(name));
		((DetailsListener) getActivity()).showDetails(bundle);
	}
}

package com.elvalio.itelmobiledialer.phonebook;

/** The All page: every contact of the device. */
public class AllContactsFragment extends ContactsFragment {

	public AllContactsFragment() {
		selection = null;
		selectionArgs = null;
	}

	public final void refreshFavourites() {
		refreshContacts();
	}
}

package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** Shows a contact's details: "name", and its "numbers" as a string list. */
public interface DetailsListener {
	void showDetails(Bundle bundle);
}

/*
 * Hosts the phonebook as an embedded child activity and closes the app only once the user
 * confirms. Back in the child reaches onChildBackPressed, which opens ConfirmDialogue for a
 * result. onActivityResult finishes only when that result comes back confirmed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

/**
 * The launcher: shows the phonebook as its embedded child activity, and asks before the app exits.
 */
@SuppressWarnings("deprecation")
public class RootActivity extends ActivityGroup {
	private static final int EXIT_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The child's decor view becomes this activity's whole content, so the child is the
		// visible screen and its getParent() is this group.
		setContentView(getLocalActivityManager().startActivity("PhoneBook",
				new Intent(this, PhoneBookContainerActivity.class)).getDecorView());
	}

	public final void onChildBackPressed() {
		Intent intent = new Intent(this, ConfirmDialogue.class);
		intent.putExtra("Action", "Exit");
		intent.putExtra("Message", getString(R.string.exit_message));
		startActivityForResult(intent, EXIT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EXIT_REQUEST && resultCode == RESULT_OK
				&& "Exit".equals(data.getStringExtra("Return Action")))
			finish();
	}
}

/*
 * Shows a message and a confirm button, and the Action extra decides what else is shown: the
 * operator code field appears only for OperatorCodeAlert, and a single-choice list shows whatever
 * Numbers are passed. List clicks are recorded in contactSelections, one flag per number. The
 * confirm button's listener is given this activity to build the result.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Asks the user to confirm the intent's "Action", showing its "Message"; the PickFromMultipleContactsFor*
 * actions offer its "Numbers" to pick from. The confirm button returns the result.
 */
public class ConfirmDialogue extends Activity implements AdapterView.OnItemClickListener {
	Bundle dialogParams;
	final Intent resultIntent = new Intent();
	EditText operatorCodeInput;
	boolean confirmed = true;
	final ArrayList<Boolean> contactSelections = new ArrayList<Boolean>();
	ArrayList<String> contactNumbers = new ArrayList<String>();
	String pickedNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialogue);
		// Precondition: the starting intent carries extras, since Message and Action are read from
		// them straight away.
		dialogParams = getIntent().getExtras();
		((TextView) findViewById(R.id.message)).setText(dialogParams.getString("Message"));
		operatorCodeInput = (EditText) findViewById(R.id.operator_code);
		if (!"OperatorCodeAlert".equals(dialogParams.getString("Action")))
			operatorCodeInput.setVisibility(View.GONE);
		ArrayList<String> given = dialogParams.getStringArrayList("Numbers");
		if (given != null)
			contactNumbers = given;
		// One flag per listed number, so a list position indexes both lists; with no Numbers extra
		// both stay empty.
		contactSelections.addAll(Collections.nCopies(contactNumbers.size(), false));
		ListView numbers = (ListView) findViewById(R.id.numbers);
		numbers.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		numbers.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				contactNumbers));
		numbers.setOnItemClickListener(this);
		findViewById(R.id.confirm).setOnClickListener(new ConfirmDialogueClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing first keeps at most one flag set: clicking position 1 of 111, 222 leaves false,
		// true.
		Collections.fill(contactSelections, false);
		contactSelections.set(position, true);
	}
}

/*
 * Drives ConfirmDialogue under Robolectric for three actions, checking that confirm finishes with
 * RESULT_OK and a Return Action, and that the dialogue stays open until an operator code or a
 * number is supplied.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogueTest {

	/**
	 * Every dialogue gets the numbers 111 and 222, even for actions that don't list them.
	 */
	private static ConfirmDialogue open(String action) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmDialogue.class);
		intent.putExtra("Action", action);
		intent.putExtra("Message", "Sure?");
		intent.putStringArrayListExtra("Numbers", new ArrayList<String>(Arrays.asList("111", "222")));
		return Robolectric.buildActivity(ConfirmDialogue.class, intent).setup().get();
	}

	/**
	 * Clicks confirm and returns whatever result intent the activity has set so far.
	 */
	private static Intent confirm(ConfirmDialogue dialogue) {
		dialogue.findViewById(R.id.confirm).performClick();
		return shadowOf(dialogue).getResultIntent();
	}

	@Test
	public void exitIsConfirmed() {
		ConfirmDialogue dialogue = open("Exit");
		Intent result = confirm(dialogue);
		// isFinishing shows that confirm called finish on the dialogue.
		assertTrue(dialogue.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialogue).getResultCode());
		assertEquals("Exit", result.getStringExtra("Return Action"));
	}

	@Test
	public void operatorCodeIsNeeded() {
		ConfirmDialogue dialogue = open("OperatorCodeAlert");
		confirm(dialogue);
		// Confirming with an empty code field keeps the dialogue open.
		assertFalse(dialogue.isFinishing());
		((EditText) dialogue.findViewById(R.id.operator_code)).setText("4711");
		Intent result = confirm(dialogue);
		assertTrue(dialogue.isFinishing());
		assertEquals("OperatorCodeAlert", result.getStringExtra("Return Action"));
		// The entered code comes back under Operator Code, alongside the action.
		assertEquals("4711", result.getStringExtra("Operator Code"));
	}

	@Test
	public void aNumberMustBePicked() {
		ConfirmDialogue dialogue = open("PickFromMultipleContactsForCall");
		confirm(dialogue);
		// No number is picked yet, so confirm must not close the dialogue.
		assertFalse(dialogue.isFinishing());
		((ListView) dialogue.findViewById(R.id.numbers)).performItemClick(null, 1, 1);
		Intent result = confirm(dialogue);
		assertTrue(dialogue.isFinishing());
		assertEquals("PickFromMultipleContactsForCall", result.getStringExtra("Return Action"));
		assertEquals("222", result.getStringExtra("NumberPicked"));
	}
}

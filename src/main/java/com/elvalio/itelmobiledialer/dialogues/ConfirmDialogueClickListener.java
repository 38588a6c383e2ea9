/*
 * Turns a confirm click into a result for the ConfirmDialogue activity. It reads the dialogue's
 * "Action" parameter and writes a matching "Return Action" extra into the shared resultIntent,
 * adding an operator code or a picked number for some actions. It closes the dialogue with
 * RESULT_OK only while the dialogue's confirmed flag is true. The listener reads and changes the
 * dialogue's fields directly, so dialogParams, resultIntent and any input field or contact lists
 * must be set up before a click arrives.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Keeps the dialogue it was built for, and every click reads and writes that dialogue's fields.
 */
final class ConfirmDialogueClickListener implements View.OnClickListener {
    final ConfirmDialogue dialogue;

    ConfirmDialogueClickListener(final ConfirmDialogue confirmDialogue) {
        dialogue = confirmDialogue;
    }

    @Override
    public final void onClick(final View v) {

        // For Exit and the other plain alerts only the extra is set and confirmed is left as it
        // was, so whether the click closes the dialogue depends on the value the dialogue already
        // gave it.
        if (dialogue.dialogParams.get("Action").equals("Exit")) {
            dialogue.resultIntent.putExtra("Return Action", "Exit");
        } else if (dialogue.dialogParams.get("Action").equals("CredentialAlert")) {
            dialogue.resultIntent.putExtra("Return Action", "CredentialAlert");
        } else if (dialogue.dialogParams.get("Action").equals("ConnectToNetworkAlert")) {
            // The returned action differs from the requested one here: ConnectToNetworkAlert comes
            // back as ConnectToNetworkAlert_Connect.
            dialogue.resultIntent.putExtra("Return Action",
                    "ConnectToNetworkAlert_Connect");
        } else if (dialogue.dialogParams.get("Action").equals("OperatorCodeAlert")) {
            // An empty operator code clears confirmed, so the click leaves the dialogue open; any
            // non-empty text is sent back under "Operator Code".
            if (dialogue.operatorCodeInput.getText().toString().length() > 0) {
                dialogue.resultIntent.putExtra("Return Action", "OperatorCodeAlert");
                dialogue.resultIntent.putExtra("Operator Code", dialogue.operatorCodeInput
                        .getText().toString());

                if (!dialogue.confirmed) {
                    dialogue.confirmed = true;
                }
            } else {
                dialogue.confirmed = false;
            }
        } else if (dialogue.dialogParams.get("Action")
                .equals("SignUpPinAlert")) {
            dialogue.resultIntent.putExtra("Return Action",
                    "SignUpPinAlert");
        } else if (dialogue.dialogParams.get("Action").equals("SignUpConfirmAlert")) {
            dialogue.resultIntent.putExtra("Return Action",
                    "SignUpConfirmAlert");
        } else if (dialogue.dialogParams.get("Action").equals("ConfirmBuyAjuraNumberDID")) {
            dialogue.resultIntent.putExtra("Return Action",
                    "ConfirmBuyAjuraNumberDID");
        } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForText") || dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForInvite") || dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForCall") || dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForAjuraNumber") || dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
            // Takes the number of the first checked entry, reading contactSelections and
            // contactNumbers by the same index. With selections false, true, true, the number at
            // index 1 is picked.
            for (int i = 0; i < dialogue.contactSelections.size(); i++) {
                if (dialogue.contactSelections.get(i)) {
                    dialogue.pickedNumber = dialogue.contactNumbers.get(i);
                    break;
                }
            }

            // If nothing is checked, pickedNumber keeps the value it already had, and an empty
            // value keeps the dialogue open.
            if (dialogue.pickedNumber.length() == 0) {
                dialogue.confirmed = false;
            } else {
                dialogue.confirmed = true;

                if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForText")) {
                    dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForText");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForInvite")) {
                    dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForInvite");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForCall")) {
                    dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForCall");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForAjuraNumber")) {
                    dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForAjuraNumber");
                } else if (dialogue.dialogParams.get("Action").equals("PickFromMultipleContactsForMultipleLineNumbers")) {
                    dialogue.resultIntent.putExtra("Return Action", "PickFromMultipleContactsForMultipleLineNumbers");
                }

                dialogue.resultIntent.putExtra("NumberPicked", dialogue.pickedNumber);
            }

        }

        // The dialogue is closed only here, after all the branches, so any branch that leaves
        // confirmed false keeps the dialogue on screen.
        if (dialogue.confirmed) {
            dialogue.setResult(Activity.RESULT_OK,
                    dialogue.resultIntent);
            dialogue.finish();
        }
    }

}

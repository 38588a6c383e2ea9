package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

/**
 * Hosts the phonebook list fragment and shows a contact's details through the DetailsListener
 * callback.
 */
public class PhoneBookContainerActivity extends FragmentActivity implements DetailsListener{

	private PhoneBookFrargment listFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);
		// Only when the layout has a fragment container
		if (findViewById(R.id.fragment_container) != null) {
			// If we are being restored from a previous state, then we don't
			// need to do anything and should return or else we could end up
			// with overlapping fragments.
			if (savedInstanceState != null) {
				return;
			}

			// Create the list fragment
			listFragment = new PhoneBookFrargment();

			// In case this activity was started with special instructions from
			// an
			// Intent, pass the Intent's extras to the fragment as arguments
			listFragment.setArguments(getIntent().getExtras());

			// Add the list fragment
			getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_container, listFragment).commit();
		} else {
			findViewById(com.karumi.dexter.R.id.title).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// The details fragment counts as present if found by container id or by the tag used in
		// showDetails.
		boolean detailsShown = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager()
				.findFragmentByTag("showDetailsFragment") != null;
		if (detailsShown) {

			View showOptionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneno = (ListView) findViewById(R.id.phoneno);
			// Back first hides a visible options panel and makes the number list clickable again.
			// Only then does it pop normally.
			if (showOptionsLayout != null) {
				if (showOptionsLayout.getVisibility() == View.VISIBLE) {
					showOptionsLayout.setVisibility(View.GONE);
					phoneno.setClickable(true);

				} else {
					super.onBackPressed();
				}
				return;
			}
		}
		((RootActivity) getParent()).onChildBackPressed();
	}
	
	@Override
	public final void showDetails(Bundle bundle) {
		ShowDetailsFragment showDetailsFragment;
		showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		// An existing details fragment is updated in place rather than a second one being added.
		if (showDetailsFragment != null) {
			showDetailsFragment.updateDetails(bundle);
		} else {
			showDetailsFragment = new ShowDetailsFragment();
			showDetailsFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Tag must match the lookup in onBackPressed and handleBack.
			ft.replace(R.id.fragment_container, showDetailsFragment, "showDetailsFragment");
			ft.addToBackStack(null);
			ft.commit();
		}

	}

	/**
	 * Same as onBackPressed, but it never hands back to the parent activity.
	 */
	public final void handleBack(){
		boolean detailsShown = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager()
				.findFragmentByTag("showDetailsFragment") != null;
		if (detailsShown) {

			View showOptionsLayout = findViewById(R.id.show_options_layout);
			ListView phoneno = (ListView) findViewById(R.id.phoneno);
			if (showOptionsLayout == null) {
				return;
			}
			if (showOptionsLayout.getVisibility() == View.VISIBLE) {
				showOptionsLayout.setVisibility(View.GONE);
				phoneno.setClickable(true);

			} else {
				super.onBackPressed();
			}
		}
	}
}

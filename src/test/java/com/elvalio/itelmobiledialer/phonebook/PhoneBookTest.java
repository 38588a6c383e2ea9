/*
 * Launches RootActivity against a stub contacts provider and checks the phonebook: tab and page
 * counts, contact details with the back steps that undo them one at a time, the exit confirmation,
 * and the two-pane layout on large screens, with and without the chat page.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
	private RootActivity root;
	private PhoneBookContainerActivity phoneBook;

	@Before
	public void contacts() {
		// Three rows: Alice twice, unstarred, and Bob starred, so All lists two names and
		// Favourites one.
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
		addContact("Alice", "111", 0);
		addContact("Alice", "112", 0);
		addContact("Bob", "222", 1);
	}

	private static void addContact(String name, String number, int starred) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Phone.STARRED, starred);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	private void launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		root = (RootActivity) Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
		// The phonebook is the child activity the root started in its local activity manager.
		phoneBook = (PhoneBookContainerActivity) root.getLocalActivityManager().getCurrentActivity();
		idle();
	}

	private static void idle() {
		// Runs posted main-looper work, such as fragment transactions, before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) phoneBook.findViewById(R.id.viewPager);
	}

	private ListView page(int position) {
		// The layouts put the phonebook fragment under different ids, and fragment_container
		// exists only in one of them.
		PhoneBookFrargment list = (PhoneBookFrargment) phoneBook.getSupportFragmentManager()
				.findFragmentById(phoneBook.findViewById(R.id.fragment_container) != null
						? R.id.fragment_container : R.id.phonebook_fragment);
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; position 0
		// is All and 1 is Favourites while the chat page is off.
		return ((ListFragment) list.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)).getListView();
	}

	private static void click(int id, Activity activity) {
		activity.findViewById(id).performClick();
		idle();
	}

	@Test
	public void launcherShowsThePhoneBookWithTabs() {
		launch();
		assertEquals(RootActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()).getComponent()
				.getClassName());
		assertSame(root, phoneBook.getParent());
		// With IM off, the subscribed numbers tab is hidden.
		assertEquals(View.GONE, phoneBook.findViewById(R.id.subscribed_numbers_tab).getVisibility());
		assertEquals(2, page(0).getCount());
		assertEquals(1, page(1).getCount());
		click(R.id.favourites_tab, phoneBook);
		assertEquals(1, pager().getCurrentItem());
		click(R.id.all_tab, phoneBook);
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void contactDetailsAndTheWayBack() {
		launch();
		page(0).performItemClick(null, 0, 0);
		idle();
		assertNotNull(phoneBook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
		assertEquals("Alice", ((TextView) phoneBook.findViewById(R.id.name)).getText().toString());
		ListView numbers = (ListView) phoneBook.findViewById(R.id.phoneno);
		// Position 1 of Alice's numbers is 112.
		numbers.performItemClick(null, 1, 1);
		TextView options = (TextView) phoneBook.findViewById(R.id.show_options_layout);
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals("112", options.getText().toString());

		// The first back only closes the number options and makes the list clickable again.
		phoneBook.onBackPressed();
		assertEquals(View.GONE, options.getVisibility());
		assertTrue(numbers.isClickable());
		// handleBack then pops the details fragment.
		phoneBook.handleBack();
		idle();
		assertNull(phoneBook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
		phoneBook.handleBack();
		// With nothing left to pop, handleBack starts no exit dialogue.
		assertNull(shadowOf((Activity) root).peekNextStartedActivityForResult());

		// This back leads the root to start ConfirmDialogue for its exit request.
		phoneBook.onBackPressed();
		Intent exit = shadowOf((Activity) root).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmDialogue.class.getName(), exit.getComponent().getClassName());
		ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, exit).setup().get();
		dialogue.findViewById(R.id.confirm).performClick();
		// Delivers the dialogue's result to the root as if the dialogue had returned, which makes
		// the root finish.
		shadowOf((Activity) root).receiveResult(exit, shadowOf(dialogue).getResultCode(), shadowOf(dialogue).getResultIntent());
		assertTrue(root.isFinishing());
	}

	@Test
	public void twoPaneUpdatesDetailsInPlaceAndRefreshesOnPageSelection() {
		// The large qualifier selects the two-pane layout.
		RuntimeEnvironment.setQualifiers("+large");
		launch();
		assertEquals(View.GONE, phoneBook.findViewById(com.karumi.dexter.R.id.title).getVisibility());
		// Names sort as Alice, Bob, so position 1 is Bob.
		page(0).performItemClick(null, 1, 1);
		idle();
		assertEquals("Bob", ((TextView) phoneBook.findViewById(R.id.name)).getText().toString());
		// Two-pane updates the details in place, adding no back stack entry.
		assertEquals(0, phoneBook.getSupportFragmentManager().getBackStackEntryCount());

		addContact("Carol", "333", 1);
		pager().setCurrentItem(1);
		idle();
		// Selecting the Favourites page refreshes it, picking up the newly starred Carol.
		assertEquals(2, page(1).getCount());
	}

	@Test
	public void twoPaneWithTheChatPageSelectsEachPage() {
		RuntimeEnvironment.setQualifiers("+large");
		// Config is static, so IM is reset in finally for later tests.
		SIPProvider.getConfig().IM = true;
		try {
			launch();
			// With the chat page on, the subscribed numbers tab selects page 1.
			click(R.id.subscribed_numbers_tab, phoneBook);
			assertEquals(1, pager().getCurrentItem());
			click(R.id.favourites_tab, phoneBook);
			// Favourites has moved to position 2 and still lists only Bob.
			assertEquals(1, page(2).getCount());
		} finally {
			SIPProvider.getConfig().IM = false;
		}
	}
}

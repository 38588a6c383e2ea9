package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

import java.util.ArrayList;

/**
 * Tabbed pager of contact lists. Tab clicks and page selection both rely on the page order built
 * in the view method.
 */
public class PhoneBookFrargment extends Fragment implements OnClickListener,
		PageSelectionListener{

	View rootView;
	private ViewPager viewPager;
	private PhoneBookPagerAdapter pagerAdapter;
	TextView allTab, subscribedTab, favouritesTab;
	
	private ContactsFragment contactsFragment;
	
	private AllContactsFragment allContactsFragment;
	private ChatFragment chatFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		allContactsFragment = new AllContactsFragment();
		contactsFragment = new ContactsFragment();
		
		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedTab = (TextView) rootView
				.findViewById(R.id.subscribed_numbers_tab);

		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

		// Page order is all contacts at 0, chat at 1 only when IM is on, and contacts last.
		fragments.add(allContactsFragment);
		if(SIPProvider.getConfig().IM){
			chatFragment = new ChatFragment();
			fragments.add(chatFragment);
		}
		else{
			// Without the chat page the subscribed tab is hidden, and contacts moves to index 1.
			subscribedTab.setVisibility(View.GONE);
		}
		fragments.add(contactsFragment);
		pagerAdapter = new PhoneBookPagerAdapter(fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		allTab.setOnClickListener(this);
		subscribedTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);

		viewPager.setOffscreenPageLimit(2);

		// Highlight the "all" tab to match the page 0 selected above.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));

		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		return rootView;

	}

	private final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		
		public PhoneBookPagerAdapter(ArrayList<Fragment> fragments) {
			// Pages are served straight from the given list, so its order is the page order.
			super(PhoneBookFrargment.this.getChildFragmentManager());
			this.fragments = fragments;
		}
		
		@Override
		public final Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}
	}

	@Override
	public final void onPageSelected(int position) {
		ShowDetailsFragment showDetailsFragment;
		showDetailsFragment = (ShowDetailsFragment) getActivity().getSupportFragmentManager().
		findFragmentById(R.id.showdetails_fragment);
		// Pages are refreshed only when the details pane exists in this layout.
		if (showDetailsFragment != null) {
			// Position 1 refreshes contacts unless it is the chat page, and position 2 refreshes
			// favourites on page 0, so these casts depend on the page order.
			if (position == 1 && pagerAdapter.getItem(1) instanceof ContactsFragment) {
				Log.d("PhoneBookLog", "From Contact View");

				((ContactsFragment) pagerAdapter.instantiateItem(viewPager, 1)).refreshContacts();

			} else if (position == 2) {
				Log.d("PhoneBookLog", "From Show Fav");
				((AllContactsFragment) pagerAdapter.instantiateItem(viewPager,0)).refreshFavourites();
			
			}
		}
	}

	@Override
	public void onClick(View v) {
		Log.v("Tab id", v.getId() + "");
		// Tab ids map to fixed page indexes 0, 1 and 2, whatever pages were added.
		switch (v.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;

		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;

		case R.id.favourites_tab:
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}

	}
}

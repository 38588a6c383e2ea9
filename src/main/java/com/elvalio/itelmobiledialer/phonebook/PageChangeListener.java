/*
 * Forwards only page selections from a ViewPager to a PageSelectionListener; scrolling and
 * scroll-state events are ignored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;

/** Passes the pager's page selections on to a PageSelectionListener. */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final PageSelectionListener listener;

	public PageChangeListener(PageSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		// Position is the newly selected page index, passed through unchanged.
		listener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Receives the index of each pager page that becomes selected.
 */
package com.elvalio.itelmobiledialer.phonebook;

public interface PageSelectionListener {
	void onPageSelected(int position);
}

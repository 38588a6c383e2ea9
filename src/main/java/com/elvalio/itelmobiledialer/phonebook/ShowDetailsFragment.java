/*
 * Shows a contact bundle's name and numbers, filled from its arguments at creation or refreshed
 * later through updateDetails. Clicking a number shows it in the options view and makes the list
 * unclickable.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.zoom_talk.blockbuster.R;

/**
 * A contact's name and numbers. A number click shows the options for that number until back.
 */
public class ShowDetailsFragment extends Fragment implements AdapterView.OnItemClickListener {
	private TextView name, showOptions;
	private ListView phoneno;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_details, container, false);
		name = (TextView) view.findViewById(R.id.name);
		phoneno = (ListView) view.findViewById(R.id.phoneno);
		showOptions = (TextView) view.findViewById(R.id.show_options_layout);
		phoneno.setOnItemClickListener(this);
		if (getArguments() != null)
			updateDetails(getArguments());
		return view;
	}

	/**
	 * Needs onCreateView to have run, since the views are only found there; it also hides any open
	 * options and re-enables the list, so switching contacts starts clean.
	 */
	public final void updateDetails(Bundle bundle) {
		name.setText(bundle.getString("name"));
		phoneno.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				bundle.getStringArrayList("numbers")));
		showOptions.setVisibility(View.GONE);
		phoneno.setClickable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked number, for example 112 at position 1 of 111, 112.
		showOptions.setText((String) parent.getItemAtPosition(position));
		showOptions.setVisibility(View.VISIBLE);
		phoneno.setClickable(false);
	}
}

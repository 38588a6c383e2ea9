package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;

/** The chat page, shown only when Config.IM; nothing in this code fills it. */
public class ChatFragment extends Fragment {
}

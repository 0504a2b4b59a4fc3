package com.renlaria.android.fragments.messages;

import android.app.Fragment;

public class DialogsFragment extends Fragment {
}

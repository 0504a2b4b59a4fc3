/*
 * Switches the host activity's action bar to a black background while the fragment is attached and
 * restores the default background when it detaches. If the activity has a badge view, its
 * background, text colour and top padding change together with the bar: black text on attach, blue
 * text on detach.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.R;

public class DarkBarFragment extends VKFragment{
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	      getActivity().getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar_black));
	    if(getActivity().findViewById(R.id.badge)!=null) {
		getActivity().findViewById(R.id.badge).setBackgroundResource(R.drawable.badge_head_black);
		((TextView)getActivity().findViewById(R.id.badge)).setTextColor(0xFF000000);
		// The top padding is set to Global.scale(-1) here and in onDetach alike; left, right and
		// bottom are read back unchanged.
		getActivity().findViewById(R.id.badge).setPadding(getActivity().findViewById(R.id.badge).getPaddingLeft(),Global.scale(-1),getActivity().findViewById(R.id.badge).getPaddingRight(),getActivity().findViewById(R.id.badge).getPaddingBottom());
    }
	  }
	@Override
	public void onDetach(){
		// The restore steps use getActivity(), so super.onDetach is called only after them.
		getActivity().getActionBar().removeAllTabs();
		getActivity().getActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_actionbar));
		if(getActivity().findViewById(R.id.badge)!=null) {
		getActivity().findViewById(R.id.badge).setBackgroundResource(R.drawable.badge_head);
		((TextView)getActivity().findViewById(R.id.badge)).setTextColor(0xFF3F6797);
		getActivity().findViewById(R.id.badge).setPadding(getActivity().findViewById(R.id.badge).getPaddingLeft(),Global.scale(-1),getActivity().findViewById(R.id.badge).getPaddingRight(),getActivity().findViewById(R.id.badge).getPaddingBottom());
	}
		super.onDetach();
	}
}

/*
 * Inflates the friends activity layout without attaching it to the container, leaving the fragment
 * manager to add it; the fragment has no other behavior.
 */
package com.brivovio.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovio.R;

public class FriendsActivityFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_friends_activity, container, false);
	}
}

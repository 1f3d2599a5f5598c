/*
 * Inflates the splash layout without attaching it to the container, leaving the fragment manager
 * to add the view; the fragment holds no state or behaviour of its own.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evverel.voetbalapp.lib.R;

/**
 * Content of the splash screen. SplashActivity looks up and drives its text, progress bar and
 * Refresh button itself.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_splash, container, false);
	}
}

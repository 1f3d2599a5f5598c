/*
 * Displays one team's details: name, website, address, stadium, capacity and player names. The
 * Team is passed in the fragment arguments as a Parcelable by newInstance. onCreateView only
 * inflates the layout and keeps references to its text views. onActivityCreated reads the Team
 * back and fills them, splitting the player names into two columns.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.model.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the Team and onActivityCreated reads it back.
	 */
	public static final String ARGUMENT_TEAM = "team";

	private TextView mNameView;
	private TextView mWebsiteView;
	private TextView mAddressView;
	private TextView mStadiumView;
	private TextView mStadiumCapacityView;
	private TextView mPlayersLeftView;
	private TextView mPlayersRightView;

	/**
	 * Use this factory rather than the constructor; onActivityCreated expects the team argument to
	 * be present.
	 */
	public static Fragment newInstance(Team team) {
		Fragment fragment = new TeamFragment();

		Bundle arguments = new Bundle();
		arguments.putParcelable(ARGUMENT_TEAM, team);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_team, container, false);

		mNameView = (TextView) view.findViewById(R.id.name);
		mWebsiteView = (TextView) view.findViewById(R.id.website);
		mAddressView = (TextView) view.findViewById(R.id.address);
		mStadiumView = (TextView) view.findViewById(R.id.stadium);
		mStadiumCapacityView = (TextView) view.findViewById(R.id.stadium_capacity);
		mPlayersLeftView = (TextView) view.findViewById(R.id.players_left);
		mPlayersRightView = (TextView) view.findViewById(R.id.players_right);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the arguments came from newInstance; with no arguments or no team stored, the
		// calls below fail on null.
		Team team = getArguments().getParcelable(ARGUMENT_TEAM);
		mNameView.setText(team.getName());
		mWebsiteView.setText(team.getWebsite());
		mAddressView.setText(team.getFullAddress());
		mStadiumView.setText(team.getStadium());
		// Capacity is converted to a string first, so an int is not mistaken for a string resource
		// id by setText.
		mStadiumCapacityView.setText(String.valueOf(team.getStadiumCapacity()));
		List<String> players = team.getPlayers();
		List<String> playersLeftList = new ArrayList<String>();
		List<String> playersRightList = new ArrayList<String>();

		// With no players both columns stay empty lists, and joining them gives empty text.
		int size = players.size();
		if (size > 0) {
			// Integer division gives the smaller half to the left column. With 5 players the split
			// is 2, so names 0 and 1 go left and names 2 to 4 go right.
			int splitLocation = size / 2;
			// subList returns views backed by the players list rather than new lists.
			playersLeftList = players.subList(0, splitLocation);
			playersRightList = players.subList(splitLocation, size);
		}

		// Joining with newlines puts one player name per line in each column.
		String playersLeft = TextUtils.join("\n", playersLeftList);
		String playersRight = TextUtils.join("\n", playersRightList);
		mPlayersLeftView.setText(playersLeft);
		mPlayersRightView.setText(playersRight);
	}
}

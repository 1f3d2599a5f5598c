/*
 * Shows a dialog introducing notifications: an intro with the app name, followed by the
 * notifications, watchlist and favorite teams texts. The same three string resources are used for
 * these sections in HelpDialog. The whole view is built in the constructor, and its one Close
 * button dismisses the dialog.
 */
package com.evverel.voetbalapp.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;

public class NotificationsAvailableDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private Context mContext;
	
	private TextView mIntroText;
	private TextView mNotificationsText;
	private TextView mWatchlistText;
	private TextView mFavoriteTeamsText;
	
	public NotificationsAvailableDialog(Context context) {
		super(context);
		// Set before init because createView and the button label read it.
		mContext = context;
		init();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
	}
	
	private void init() {
		setView(createView());
		setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.close), this);
	}

	private View createView() {
		
		final String appname = mContext.getString(R.string.app_name);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_help_notifications, null);
		
		// intro
		mIntroText = (TextView)view.findViewById(R.id.intro_text);
		// The app name is put into the format before parsing, so it becomes part of the HTML.
		mIntroText.setText(Html.fromHtml(String.format(mContext.getString(R.string.help_notifications_available_intro_text), appname)));
		
		// notifications text
		mNotificationsText = (TextView)view.findViewById(R.id.notifications_text);
		// These three sections use the same string resources as the matching sections of
		// HelpDialog, so changing them changes both dialogs.
		mNotificationsText.setText(Html.fromHtml(mContext.getString(R.string.help_notifications_text)));
		
		// watchlist text
		mWatchlistText = (TextView)view.findViewById(R.id.watchlist_text);
		mWatchlistText.setText(Html.fromHtml(mContext.getString(R.string.help_watchlist_text)));
		
		// favorite teams text
		mFavoriteTeamsText = (TextView)view.findViewById(R.id.favorite_teams_text);
		mFavoriteTeamsText.setText(Html.fromHtml(mContext.getString(R.string.help_favorite_teams_text)));
		
		return view;
	}
}

/*
 * Shows a dialog describing an update: an HTML text with tappable links, plus a second text that
 * appears only when notifications have not been purchased. The view is built in the constructor,
 * and a Close button dismisses the dialog.
 */
package com.evverel.voetbalapp.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;

public class UpdateChangesDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private Context mContext;

	private TextView mUpdateTextApps;
	private TextView mUpdateTextPrices;

	public UpdateChangesDialog(Context context) {
		super(context);
		this.mContext = context;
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

		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_changes, null);
		mUpdateTextApps = (TextView) view.findViewById(R.id.update_new_text_apps);
		mUpdateTextApps.setText(Html.fromHtml(mContext.getString(R.string.update_new_text_apps)));
		// Without this movement method the links in the parsed text would not respond to taps.
		mUpdateTextApps.setMovementMethod(LinkMovementMethod.getInstance());

		mUpdateTextPrices = (TextView) view.findViewById(R.id.update_new_text_prices);
		// When the notifications purchase exists the second text is hidden and never set;
		// otherwise it is filled from its HTML resource.
		if (IabStatusHelper.getInstance(mContext).purchasedNotifications()) {
			mUpdateTextPrices.setVisibility(View.GONE);
		} else {
			mUpdateTextPrices.setText(Html.fromHtml(mContext.getString(R.string.update_new_text_prices)));
		}

		return view;
	}

}

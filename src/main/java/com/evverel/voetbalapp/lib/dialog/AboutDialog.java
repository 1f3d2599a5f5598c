/*
 * Shows an About dialog with the app name and installed version on one line and a formatted HTML
 * about text with tappable links below it. The constructor stores the context and then builds the
 * whole view at once, so the dialog is filled before it is shown; its one neutral button closes
 * it.
 */
package com.evverel.voetbalapp.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;

public class AboutDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private Context mContext;
	private TextView mVersionTextView;
	private TextView mAboutTextView;
	
	public AboutDialog(Context context) {
		super(context);
		// Must be assigned before init runs, because createView and the button label both read it.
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
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_about, null);
		mVersionTextView = (TextView)view.findViewById(R.id.versionText);
		mAboutTextView = (TextView)view.findViewById(R.id.aboutText);
		
		// If the package lookup throws, every step after it is skipped and both text views keep
		// whatever the layout gives them.
		try {
			
			String appname = mContext.getString(R.string.app_name);
			String compname = mContext.getString(R.string.competition_name);
			String devname = mContext.getString(R.string.developer_name);
			String devemail = mContext.getString(R.string.developer_email);
			String packageName = mContext.getPackageName();
			
		    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
		    String version = pInfo.versionName;
		    String appversion = appname + " " + version;
		    
		    // Six arguments fill the about_text format in this order; the last is the app name
		    // with each space replaced by %20, the percent-encoding of a space.
		    String about = String.format(mContext.getString(R.string.about_text), appname, compname, devname, packageName, devemail, appname.replaceAll(" ", "%20"));
		    Spanned text = Html.fromHtml(about);

			mVersionTextView.setText(appversion);
			mAboutTextView.setText(text);
			// Without this movement method the parsed links would be drawn but would not respond
			// to taps.
			mAboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
		    
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}

/*
 * Lists the device's notification sounds, plus a vibrate choice when the device can vibrate, as a
 * single-choice list preference that previews each choice as it is tapped. The static block builds
 * parallel title and value lists once per process, and the constructor copies them into the
 * preference. The dialog callbacks keep the tapped index in mSelectedIndex, play or stop the
 * preview through mRingtone, and store the value only when OK closes the dialog.
 */
package com.evverel.voetbalapp.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.util.CompatibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRingtonePreference extends ListPreference {
	public static final int VIBRATE_DURATION = 1000;
	
	/**
	 * Entry value stored in place of a ringtone URI when the vibrate choice is saved.
	 */
	public static String VIBRATE = "vibrate";
	
	/**
	 * Titles and values are appended in lockstep, so index i of one always describes index i of
	 * the other; on a device with a vibrator, index 0 is the default sound, 1 is vibrate and
	 * ringtones start at 2, otherwise they start at 1.
	 */
	private static List<String> sRingtonesEntries;
	private static List<String> sRingtonesEntryValues;
	
	private int mSelectedIndex = 0;
	/**
	 * Preview currently playing; null after the vibrate choice, and stopped before the next
	 * preview and when the dialog closes.
	 */
	private Ringtone mRingtone;

	static {
		Context context = BaseApplication.getContext();
		
		RingtoneManager ringtoneManager = new RingtoneManager(context);
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor ringtonesCursor = ringtoneManager.getCursor();

		sRingtonesEntries = new ArrayList<String>();
		sRingtonesEntryValues = new ArrayList<String>();
		
		// Add default notification
		sRingtonesEntries.add(context.getString(R.string.default_notification));
		sRingtonesEntryValues.add(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		
		// Add vibrate option if supported by the device
		if (CompatibilityUtils.hasVibrator(context)) {
			sRingtonesEntries.add(context.getString(R.string.vibrate));
			sRingtonesEntryValues.add(VIBRATE);
		}
		
		// Add ringtones from ringtone manager
		ringtonesCursor.moveToFirst();
		while (!ringtonesCursor.isAfterLast()) {
			sRingtonesEntries.add(ringtonesCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			sRingtonesEntryValues.add(ringtoneManager.getRingtoneUri(ringtonesCursor.getPosition()).toString());
			ringtonesCursor.moveToNext();
		}
	}

	public MyRingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEntryValues(sRingtonesEntryValues.toArray(new CharSequence[sRingtonesEntryValues.size()]));
		setEntries(sRingtonesEntries.toArray(new CharSequence[sRingtonesEntries.size()]));
	}

	public MyRingtonePreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		builder.setPositiveButton("OK", this);
		// A saved value not found among the entry values, or null, preselects index 0, the default
		// notification.
		mSelectedIndex = findIndexForValue(getValue());
		builder.setSingleChoiceItems(getEntries(), mSelectedIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelectedIndex = which;

				// Stop any current ringtone
				if (mRingtone != null) {
					mRingtone.stop();
				}
				
				// Play or vibrate a new ringtone
				String ringtoneValue = sRingtonesEntryValues.get(which);
				if (ringtoneValue.equals(VIBRATE)) {
					mRingtone = null;
					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
					// VIBRATE_DURATION is in milliseconds, so the preview vibrates for one second.
					vibrator.vibrate(VIBRATE_DURATION);
				} else {
					Uri uri = Uri.parse(ringtoneValue);
					mRingtone = RingtoneManager.getRingtone(getContext(), uri);
					mRingtone.play();
				}
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (mRingtone != null) {
			mRingtone.stop();
		}

		if (positiveResult) {
			// If OK is pressed without tapping any row, this saves the entry that was preselected
			// when the dialog opened.
			String value = getEntryValues()[mSelectedIndex].toString();

			// The change listener can veto the new value, in which case nothing is stored.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			setValue(getPreferenceManager().getSharedPreferences().getString(getKey(), ""));
		} else {
			setValue("");
		}
	}
	
	private int findIndexForValue(String value) {
		if (value != null) {
			CharSequence[] entryValues = getEntryValues();
			for (int i = 0; i < entryValues.length; i++) {
				if (value.equals(entryValues[i])) {
					return i;
				}
			}
		}
		return 0;
	}
}

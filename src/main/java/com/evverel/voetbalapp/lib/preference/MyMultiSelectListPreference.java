/*
 * onPrepareDialogBuilder turns the stored joined string into mCheckedItems, one flag per entry
 * value, and passes that array to the multi-choice dialog. The click listener updates it as the
 * user ticks entries. onDialogClosed joins the ticked values with the separator and stores them
 * when OK was pressed and the change listener agrees. mCheckedItems is therefore state shared
 * between opening and closing the dialog, and onDialogClosed relies on onPrepareDialogBuilder
 * having run first.
 */
package com.evverel.voetbalapp.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evverel.voetbalapp.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * ListPreference that lets the user check several entries. The checked entry values are stored as
 * one String joined by the separator (";" unless the separator attribute says otherwise), in the
 * order of the entries. The optional checkAll attribute names an entry value that checks or clears
 * all entries.
 */
public class MyMultiSelectListPreference extends ListPreference {
	private static final String DEFAULT_SEPARATOR = ";";

	private String mCheckAll;
	private String mSeparator;
	private boolean[] mCheckedItems;

	public MyMultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyMultiSelectListPreference);
		// Null when the attribute is absent. Then no entry acts as check-all, because equals(null)
		// is always false.
		mCheckAll = a.getString(R.styleable.MyMultiSelectListPreference_checkAll);
		mSeparator = a.getString(R.styleable.MyMultiSelectListPreference_separator);
		if (mSeparator == null) {
			mSeparator = DEFAULT_SEPARATOR;
		}
		// recycle hands the TypedArray back for reuse, so it is read only before this line.
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final CharSequence[] entryValues = getEntryValues();

		// Checks the entries whose values are in the stored string. Nothing is checked while no
		// value is stored.
		List<String> storedValues = getValue() == null ? new ArrayList<String>()
				: Arrays.asList(getValue().split(Pattern.quote(mSeparator)));
		mCheckedItems = new boolean[entryValues.length];
		for (int i = 0; i < entryValues.length; i++) {
			// Example: a stored "a;c" with entry values a, b, c gives true, false, true. Stored
			// values that match no entry are ignored.
			mCheckedItems[i] = storedValues.contains(entryValues[i].toString());
		}

		// The preference itself is the listener. A press on OK goes through DialogPreference's
		// handling and ends in onDialogClosed(true).
		builder.setPositiveButton("OK", this);
		builder.setMultiChoiceItems(getEntries(), mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// This is the same array the dialog was built with, so it records every tick the
				// user makes.
				mCheckedItems[which] = isChecked;

				// The check-all entry sets every entry to its own state.
				if (entryValues[which].toString().equals(mCheckAll)) {
					for (int i = 0; i < mCheckedItems.length; i++) {
						mCheckedItems[i] = isChecked;
						((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
					}
				}
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			CharSequence[] entryValues = getEntryValues();
			List<CharSequence> checkedValues = new ArrayList<CharSequence>();
			for (int i = 0; i < entryValues.length; i++) {
				if (mCheckedItems[i]) {
					checkedValues.add(entryValues[i]);
				}
			}
			// Values come out in entry order, not in the order they were ticked. Example: ticking
			// c and then a stores "a;c".
			String value = TextUtils.join(mSeparator, checkedValues);

			// setValue persists the joined string.
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}
}

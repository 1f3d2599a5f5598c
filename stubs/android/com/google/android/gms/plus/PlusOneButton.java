// Stand-in for Google Play services' PlusOneButton: a "+1" button for a URL. It is a plain
// placeholder button; it contacts no service.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Placeholder "+1" button; {@link #initialize(String, int)} sets the URL it is for.
 */
public class PlusOneButton extends FrameLayout {

    private String mUrl;
    private int mActivityRequestCode;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button button = new Button(context);
        button.setText("+1");
        addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the URL the button is for and the request code of the activity it would start.
     */
    public void initialize(String url, int activityRequestCode) {
        // Only stored here; the library's button uses them to start the +1 activity when tapped.
        mUrl = url;
        mActivityRequestCode = activityRequestCode;
    }
}

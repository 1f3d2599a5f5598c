/*
 * Turns a playround's label into display text. The app config decides whether league or cup rules
 * apply. League labels get a localized prefix when the playround is numeric, and cup labels are
 * mapped to localized round names.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.model.Playround;

public class PlayroundLabelUtil {

    private Context mContext;

    public PlayroundLabelUtil(Context context) {
        mContext = context;
    }

    public String getPlayroundLabel(Playround playround) {
        // The config is read on each call, so the choice follows the current config.
        return BaseApplication.getConfig().isLeague() ? getPlayroundLabelForLeague(playround)
                                                     : getPlayroundLabelForCup(playround);
    }

    private String getPlayroundLabelForLeague(Playround playround) {
        String label = playround.getLabel();
        // For a numeric round labelled "12", the result is the localized playround word, a space,
        // then "12". Other labels are returned unchanged.
        if (playround.isNumericPlayround()) {
            label = mContext.getString(R.string.playround) + " " + label;
        }
        return label;
    }

    /**
     * Translates known cup round labels into localized text.
     * Other playround labels are returned as is.
     */
    private String getPlayroundLabelForCup(Playround playround) {
        String label = playround.getLabel();

        // Matches are exact and case-sensitive, so "Final" stays as it is. A null label throws
        // NullPointerException.
        if (label.equals("FIRST ROUND")) {
            label = mContext.getString(R.string.playround_label_first_round);
        } else if (label.equals("SECOND ROUND")) {
            label = mContext.getString(R.string.playround_label_second_round);
        } else if (label.equals("THIRD ROUND")) {
            label = mContext.getString(R.string.playround_label_third_round);
        } else if (label.equals("FOURTH ROUND")) {
            label = mContext.getString(R.string.playround_label_fourth_round);
        } else if (label.equals("FIFTH ROUND")) {
            label = mContext.getString(R.string.playround_label_fifth_round);
        } else if (label.equals("SIXTH ROUND")) {
            label = mContext.getString(R.string.playround_label_sixth_round);
        } else if (label.equals("ROUND 16")) {
            label = mContext.getString(R.string.playround_label_round_of_16);
        } else if (label.equals("QUARTER FINALS")) {
            label = mContext.getString(R.string.playround_label_quarter_finals);
        } else if (label.equals("SEMI FINALS")) {
            label = mContext.getString(R.string.playround_label_semi_finals);
        } else if (label.equals("FINAL")) {
            label = mContext.getString(R.string.playround_label_final);
        }

        // Either the localized text or the original label when no case matched.
        return label;
    }

}

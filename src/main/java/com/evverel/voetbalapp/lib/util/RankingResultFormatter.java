/*
 * Maps raw ranking result codes to localized descriptions and throws on codes it does not know.
 * Subclasses can add or replace codes by overriding initialize.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;

import com.evverel.voetbalapp.lib.R;

import java.util.HashMap;
import java.util.Map;

public class RankingResultFormatter {

    protected Context mContext;
    protected Map<String, String> mRankingResultMap;

    public RankingResultFormatter(Context context) {
        mContext = context;
        mRankingResultMap = new HashMap<String, String>();
        // The empty code maps to the empty text, so blank results format without an exception.
        mRankingResultMap.put("", "");

        initialize();
    }

    /**
     * Runs from the base constructor, so an override runs before the subclass's own fields are
     * assigned.
     */
    protected void initialize() {
        mRankingResultMap.put("Ch.Lg", mContext.getString(R.string.champions_league));
        mRankingResultMap.put("Ch.Lg QF", mContext.getString(R.string.champions_league_qualifiers));
        mRankingResultMap.put("UEFA Euro.Lg.", mContext.getString(R.string.uefa_europa_league));
        mRankingResultMap.put("P.OFF", mContext.getString(R.string.playoffs));
        mRankingResultMap.put("P.OUT", mContext.getString(R.string.playoffs_relegation));
        mRankingResultMap.put("DIV.1", mContext.getString(R.string.relegation));

        mRankingResultMap.put("EREDIVISIE", mContext.getString(R.string.promotion));
        // Puts the same key with the same value again, which leaves the map unchanged.
        mRankingResultMap.put("P.OFF", mContext.getString(R.string.playoffs));
        mRankingResultMap.put("RELEGATION", mContext.getString(R.string.relegation));
    }

    /**
     * Unknown codes, including null, throw IllegalArgumentException instead of returning null.
     */
    public String formatResult(String result) {
        if (!mRankingResultMap.containsKey(result)) {
            throw new IllegalArgumentException("No ranking result with text " + result + " found");
        }

        return mRankingResultMap.get(result);
    }

}

/*
 * A match event for a player change that gives the MatchEvent base type its own two-line display
 * text and its own drawable icon.
 */
package com.evverel.voetbalapp.lib.model;

import com.evverel.voetbalapp.lib.R;

public class Substitution extends MatchEvent {

    protected String mPlayerIn;
    protected String mPlayerOut;

    public String getPlayerIn() {
        return mPlayerIn;
    }

    public void setPlayerIn(String playerIn) {
        mPlayerIn = playerIn;
    }

    public String getPlayerOut() {
        return mPlayerOut;
    }

    public void setPlayerOut(String playerOut) {
        mPlayerOut = playerOut;
    }

    @Override
    public String getText() {
        // The outgoing player goes on the first line and the incoming player on the second; a null
        // name prints as "null".
        return getPlayerOut() + "\n" + getPlayerIn();
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_substitution;
    }
}

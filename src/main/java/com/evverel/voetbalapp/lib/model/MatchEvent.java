/*
 * Abstract base for timed match events such as Card and Goal, holding the match id, the side and
 * the minute; subclasses supply the icon and the display text.
 */
package com.evverel.voetbalapp.lib.model;

public abstract class MatchEvent {
    protected int mId;
    protected int mMatchId;
    protected boolean mIsHomeTeamEvent;
    /**
     * Sort key for MatchDetails.getMatchEvents, which orders events by ascending minute.
     */
    protected int mMinute;

    public MatchEvent() {
    }

    public int getMatchId() {
        return mMatchId;
    }

    public void setMatchId(int matchId) {
        mMatchId = matchId;
    }

    public boolean isHomeTeamEvent() {
        return mIsHomeTeamEvent;
    }

    public void setHomeTeamEvent(boolean isHomeTeamEvent) {
        mIsHomeTeamEvent = isHomeTeamEvent;
    }

    public int getMinute() {
        return mMinute;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    abstract public int getIconResource();
    abstract public String getText();
}

/*
 * Plain holder for one player's entry in a match line-up, linked to its match by id.
 * MatchDetails.addLineUp uses the home-team and active flags to choose one of its four lists for
 * the entry, and the ranking sets the entry's order within that list.
 */
package com.evverel.voetbalapp.lib.model;

public class LineUp {
    private int mMatchId;
    private boolean mIsHomeTeamPlayer;
    /**
     * Sort key within a line-up list: MatchDetails orders entries by ascending ranking, so an
     * entry with ranking 1 comes before one with 2.
     */
    private int mRanking;
    /**
     * In MatchDetails.addLineUp, true puts the entry in the starting list and false puts it on the
     * bench.
     */
    private boolean mActive;
    private int mShirtNumber;
    private String mPosition;
    private String mName;

    public int getMatchId() {
        return mMatchId;
    }

    public void setMatchId(int matchId) {
        mMatchId = matchId;
    }

    public boolean isHomeTeamPlayer() {
        return mIsHomeTeamPlayer;
    }

    public void setHomeTeamPlayer(boolean isHomeTeamPlayer) {
        mIsHomeTeamPlayer = isHomeTeamPlayer;
    }

    public int getRanking() {
        return mRanking;
    }

    public void setRanking(int ranking) {
        mRanking = ranking;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public int getShirtNumber() {
        return mShirtNumber;
    }

    public void setShirtNumber(int shirtNumber) {
        mShirtNumber = shirtNumber;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}

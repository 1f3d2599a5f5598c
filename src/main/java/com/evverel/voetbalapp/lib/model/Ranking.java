/*
 * Holds one team's row in a league table: its position, name, a result string, season totals, and
 * separate home and away counts. Every field is filled through setters. Only home and away points
 * and goal difference are computed on demand, from wins, draws and goals. The season totals are
 * stored exactly as set and are never derived from the home and away figures, so callers must keep
 * the two sets consistent themselves.
 */
package com.evverel.voetbalapp.lib.model;

public class Ranking {

    /**
     * Stored only; nothing here computes the position from points or goals.
     */
    private int mPosition;
    private String mTeam;
    private String mResult;

    /**
     * Set directly rather than computed from wins and draws, so it can differ from getHomePoints()
     * plus getAwayPoints() if a caller sets it that way.
     */
    private int mTotalPoints;
    private int mTotalPlayed;
    private int mTotalWins;
    private int mTotalDraws;
    private int mTotalLosses;
    private int mTotalGoalsFor;
    private int mTotalGoalsAgainst;
    /**
     * Stored as given, unlike getHomeSaldo and getAwaySaldo, which are computed; nothing ties it
     * to mTotalGoalsFor minus mTotalGoalsAgainst.
     */
    private int mTotalSaldo;

    private int mHomePlayed;
    private int mHomeWins;
    private int mHomeDraws;
    private int mHomeLosses;
    private int mHomeGoalsFor;
    private int mHomeGoalsAgainst;

    private int mAwayPlayed;
    private int mAwayWins;
    private int mAwayDraws;
    private int mAwayLosses;
    private int mAwayGoalsFor;
    private int mAwayGoalsAgainst;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getTeam() {
        return mTeam;
    }

    public void setTeam(String team) {
        mTeam = team;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public int getTotalPoints() {
        return mTotalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        mTotalPoints = totalPoints;
    }

    public int getTotalPlayed() {
        return mTotalPlayed;
    }

    public void setTotalPlayed(int totalPlayed) {
        mTotalPlayed = totalPlayed;
    }

    public int getTotalWins() {
        return mTotalWins;
    }

    public void setTotalWins(int totalWins) {
        mTotalWins = totalWins;
    }

    public int getTotalDraws() {
        return mTotalDraws;
    }

    public void setTotalDraws(int totalDraws) {
        mTotalDraws = totalDraws;
    }

    public int getTotalLosses() {
        return mTotalLosses;
    }

    public void setTotalLosses(int totalLosses) {
        mTotalLosses = totalLosses;
    }

    public int getTotalGoalsFor() {
        return mTotalGoalsFor;
    }

    public void setTotalGoalsFor(int totalGoalsFor) {
        mTotalGoalsFor = totalGoalsFor;
    }

    public int getTotalGoalsAgainst() {
        return mTotalGoalsAgainst;
    }

    public void setTotalGoalsAgainst(int totalGoalsAgainst) {
        mTotalGoalsAgainst = totalGoalsAgainst;
    }

    public int getTotalSaldo() {
        return mTotalSaldo;
    }

    public void setTotalSaldo(int totalSaldo) {
        mTotalSaldo = totalSaldo;
    }

    /**
     * Three points per win and one per draw, with losses adding nothing; for example, 4 home wins
     * and 2 home draws give 4*3+2 = 14. There is no field or setter behind this value.
     */
    public int getHomePoints() {
        return getHomeWins () * 3 + getHomeDraws();
    }

    public int getHomePlayed() {
        return mHomePlayed;
    }

    public void setHomePlayed(int homePlayed) {
        mHomePlayed = homePlayed;
    }

    public int getHomeWins() {
        return mHomeWins;
    }

    public void setHomeWins(int homeWins) {
        mHomeWins = homeWins;
    }

    public int getHomeDraws() {
        return mHomeDraws;
    }

    public void setHomeDraws(int homeDraws) {
        mHomeDraws = homeDraws;
    }

    public int getHomeLosses() {
        return mHomeLosses;
    }

    public void setHomeLosses(int homeLosses) {
        mHomeLosses = homeLosses;
    }

    public int getHomeGoalsFor() {
        return mHomeGoalsFor;
    }

    public void setHomeGoalsFor(int homeGoalsFor) {
        mHomeGoalsFor = homeGoalsFor;
    }

    public int getHomeGoalsAgainst() {
        return mHomeGoalsAgainst;
    }

    public void setHomeGoalsAgainst(int homeGoalsAgainst) {
        mHomeGoalsAgainst = homeGoalsAgainst;
    }

    /**
     * Home goals for minus home goals against, which can be negative; 5 for and 8 against gives
     * -3.
     */
    public int getHomeSaldo() {
        return getHomeGoalsFor() - getHomeGoalsAgainst();
    }

    /**
     * Same three-one-zero rule applied to away matches; 1 away win and 3 away draws give 1*3+3 =
     * 6.
     */
    public int getAwayPoints() {
        return getAwayWins () * 3 + getAwayDraws();
    }

    public int getAwayPlayed() {
        return mAwayPlayed;
    }

    public void setAwayPlayed(int awayPlayed) {
        mAwayPlayed = awayPlayed;
    }

    public int getAwayWins() {
        return mAwayWins;
    }

    public void setAwayWins(int awayWins) {
        mAwayWins = awayWins;
    }

    public int getAwayDraws() {
        return mAwayDraws;
    }

    public void setAwayDraws(int awayDraws) {
        mAwayDraws = awayDraws;
    }

    public int getAwayLosses() {
        return mAwayLosses;
    }

    public void setAwayLosses(int awayLosses) {
        mAwayLosses = awayLosses;
    }

    public int getAwayGoalsFor() {
        return mAwayGoalsFor;
    }

    public void setAwayGoalsFor(int awayGoalsFor) {
        mAwayGoalsFor = awayGoalsFor;
    }

    public int getAwayGoalsAgainst() {
        return mAwayGoalsAgainst;
    }

    public void setAwayGoalsAgainst(int awayGoalsAgainst) {
        mAwayGoalsAgainst = awayGoalsAgainst;
    }

    /**
     * Computed like getHomeSaldo but from the away goal fields.
     */
    public int getAwaySaldo() {
        return getAwayGoalsFor() - getAwayGoalsAgainst();
    }

}

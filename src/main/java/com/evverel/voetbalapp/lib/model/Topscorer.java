/*
 * Mutable row of a top scorers table, with one getter and setter per field and no checks. The int
 * fields start at 0 and the strings at null until they are set.
 */
package com.evverel.voetbalapp.lib.model;

public class Topscorer {
    /**
     * Set by the caller, not computed from mGoals. Nothing here keeps position and goals
     * consistent.
     */
    private int mPosition;
    private String mName;
    /**
     * Name of the scorer's team.
     */
    private String mTeam;
    private int mGoals;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTeam() {
        return mTeam;
    }

    public void setTeam(String team) {
        mTeam = team;
    }

    public int getGoals() {
        return mGoals;
    }

    public void setGoals(int goals) {
        mGoals = goals;
    }
}

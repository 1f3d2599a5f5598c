/*
 * Holds one play round of a competition: a string id, a competition id, a label and a ranking,
 * plus a check for whether the label is a plain integer.
 */
package com.evverel.voetbalapp.lib.model;

public class Playround {
    private String mId;
    private int mCompetitionId;
    private String mLabel;
    private int mRanking;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getCompetitionId() {
        return mCompetitionId;
    }

    public void setCompetitionId(int competitionId) {
        mCompetitionId = competitionId;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getRanking() {
        return mRanking;
    }

    public void setRanking(int ranking) {
        mRanking = ranking;
    }

    /**
     * Integer.parseInt decides the result: "12" and "-3" count as numeric, while "12a", "", a null
     * label and values beyond the int range all throw NumberFormatException and give false.
     */
    public boolean isNumericPlayround() {
        boolean numeric = false;
        try {
            Integer.parseInt(getLabel());
            numeric = true;
        } catch (NumberFormatException nfe) {}
        return numeric;
    }
}

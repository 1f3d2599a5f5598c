/*
 * Models a goal as a match event, keeping the raw type and period strings as received. The type
 * text is decoded through GoalType only when isOwnGoal or isPenalty is called, and each of these
 * folds the regular and extra-time variants together. Every goal shows the same icon and uses the
 * player name as its text.
 */
package com.evverel.voetbalapp.lib.model;

import com.evverel.voetbalapp.lib.R;

public class Goal extends MatchEvent {
    public enum GoalType {
        /**
         * GOAL matches only the empty string, so a regular goal must carry an empty type, not
         * null.
         */
        GOAL(""),
        PENALTY("Pen"),
        OWN_GOAL("Own"),
        EXTRA_TIME_GOAL("ET"),
        EXTRA_TIME_PENALTY("ETPen"),
        EXTRA_TIME_OWN_GOAL("ETOwn");

        private String mText;
        private GoalType(String text) {
            mText = text;
        }
        public String getText() {
            return mText;
        }

        /**
         * Matches each constant's text case-insensitively: "etpen" gives EXTRA_TIME_PENALTY and ""
         * gives GOAL, while null or unknown text throws IllegalArgumentException.
         */
        public static GoalType fromString(String text) {
            if (text != null) {
                for (GoalType gt  : GoalType.values()) {
                    if (text.equalsIgnoreCase(gt.getText())) {
                        return gt;
                    }
                }
            }
            throw new IllegalArgumentException("No constant with text " + text + " found");
        }
    }


    protected String mType;
    protected String mPeriod;
    protected String mPlayer;

    public Goal() {
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public String getPlayer() {
        return mPlayer;
    }

    public void setPlayer(String player) {
        mPlayer = player;
    }

    @Override
    public String getText() {
        return getPlayer();
    }

    @Override
    public int getIconResource() {
        return R.drawable.ic_goal;
    }

    public boolean isOwnGoal() {
        // Throws through fromString when mType is null or unknown, so a goal whose type was never
        // set cannot answer this; isPenalty behaves the same way.
        GoalType goalType = GoalType.fromString(mType);
        return (goalType == GoalType.OWN_GOAL || goalType == GoalType.EXTRA_TIME_OWN_GOAL);
    }

    public boolean isPenalty() {
        GoalType goalType = GoalType.fromString(mType);
        return (goalType == GoalType.PENALTY || goalType == GoalType.EXTRA_TIME_PENALTY);
    }
}

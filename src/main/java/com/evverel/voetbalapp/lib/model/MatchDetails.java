/*
 * Extends Match with each team's logo, coach and formation, plus lists of events and line-up
 * entries. Entries are added one at a time and sorted only when read: each getter sorts its own
 * list in place and returns that same list, so callers work on the stored objects and any change
 * they make alters this object. addLineUp places each entry in one of four lists according to its
 * home-team and active flags.
 */
package com.evverel.voetbalapp.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatchDetails extends Match {
    protected String mLogoHomeTeam;
    protected String mLogoAwayTeam;
    protected String mCoachHomeTeam;
    protected String mCoachAwayTeam;
    protected String mFormationHomeTeam;
    protected String mFormationAwayTeam;

    /**
     * Orders by ascending ranking using comparisons instead of subtraction, so rankings near the
     * int limits still order correctly; equal rankings keep their insertion order because
     * Collections.sort is stable.
     */
    protected Comparator<LineUp> mLineUpComparator = new Comparator<LineUp>() {
        @Override
        public int compare(LineUp lhs, LineUp rhs) {
            return (lhs.getRanking() > rhs.getRanking()) ? 1 : (lhs.getRanking() < rhs.getRanking()) ? -1 : 0;
        }
    };

    protected List<MatchEvent> mMatchEvents = new ArrayList<MatchEvent>();
    protected List<LineUp> mLineUpStartingHomeTeam = new ArrayList<LineUp>();
    protected List<LineUp> mLineUpBenchHomeTeam = new ArrayList<LineUp>();
    protected List<LineUp> mLineUpStartingAwayTeam = new ArrayList<LineUp>();
    protected List<LineUp> mLineUpBenchAwayTeam = new ArrayList<LineUp>();

    public MatchDetails() {
    }

    public String getLogoHomeTeam() {
        return mLogoHomeTeam;
    }

    public void setLogoHomeTeam(String logoHomeTeam) {
        mLogoHomeTeam = logoHomeTeam;
    }

    public String getLogoAwayTeam() {
        return mLogoAwayTeam;
    }

    public void setLogoAwayTeam(String logoAwayTeam) {
        mLogoAwayTeam = logoAwayTeam;
    }

    public String getCoachHomeTeam() {
        return mCoachHomeTeam;
    }

    public void setCoachHomeTeam(String coachHomeTeam) {
        mCoachHomeTeam = coachHomeTeam;
    }

    public String getCoachAwayTeam() {
        return mCoachAwayTeam;
    }

    public void setCoachAwayTeam(String coachAwayTeam) {
        mCoachAwayTeam = coachAwayTeam;
    }

    public String getFormationHomeTeam() {
        return mFormationHomeTeam;
    }

    public void setFormationHomeTeam(String formationHomeTeam) {
        mFormationHomeTeam = formationHomeTeam;
    }

    public String getFormationAwayTeam() {
        return mFormationAwayTeam;
    }

    public void setFormationAwayTeam(String formationAwayTeam) {
        mFormationAwayTeam = formationAwayTeam;
    }

    public void addMatchEvent(MatchEvent matchEvent) {
        mMatchEvents.add(matchEvent);
    }

    public List<MatchEvent> getMatchEvents() {
        // Sorts by ascending minute on every call. Events in the same minute keep their add order
        // because the sort is stable, so a goal and a card both at minute 45 stay in the order
        // they were added.
        Collections.sort(mMatchEvents, new Comparator<MatchEvent>() {
            @Override
            public int compare(MatchEvent lhs, MatchEvent rhs) {
                return (lhs.getMinute() > rhs.getMinute()) ? 1 : (lhs.getMinute() < rhs.getMinute()) ? -1 : 0;
            }
        });
        return mMatchEvents;
    }

    /**
     * Home and active goes to the home starting list and home and inactive to the home bench, and
     * likewise for away, so each entry lands in exactly one list; lineUp must not be null.
     */
    public void addLineUp(LineUp lineUp) {
        if (lineUp.isHomeTeamPlayer()) {
            if (lineUp.isActive()) {
                mLineUpStartingHomeTeam.add(lineUp);
            } else {
                mLineUpBenchHomeTeam.add(lineUp);
            }
        } else {
            if (lineUp.isActive()) {
                mLineUpStartingAwayTeam.add(lineUp);
            } else {
                mLineUpBenchAwayTeam.add(lineUp);
            }
        }
    }

    public List<LineUp> getLineUpStartingHomeTeam() {
        // Because sorting happens on read, entries added after an earlier call are placed
        // correctly the next time this is called; the same holds for the other three line-up
        // getters.
        Collections.sort(mLineUpStartingHomeTeam, mLineUpComparator);
        return mLineUpStartingHomeTeam;
    }

    public List<LineUp> getLineUpBenchHomeTeam() {
        Collections.sort(mLineUpBenchHomeTeam, mLineUpComparator);
        return mLineUpBenchHomeTeam;
    }

    public List<LineUp> getLineUpStartingAwayTeam() {
        Collections.sort(mLineUpStartingAwayTeam, mLineUpComparator);
        return mLineUpStartingAwayTeam;
    }

    public List<LineUp> getLineUpBenchAwayTeam() {
        Collections.sort(mLineUpBenchAwayTeam, mLineUpComparator);
        return mLineUpBenchAwayTeam;
    }
}

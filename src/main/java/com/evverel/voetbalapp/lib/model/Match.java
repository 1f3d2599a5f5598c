/*
 * Models a match mostly as received strings, with status, status type and last period kept as raw
 * text and three nested enums that convert such text into constants. Identity rests on the numeric
 * id alone: equals and hashCode use only mId, so two objects with the same id but different scores
 * are equal and collapse to one entry in a hash set. onSameDay compares start dates without their
 * time of day, using Joda-Time.
 */
package com.evverel.voetbalapp.lib.model;

import java.util.Date;

import org.joda.time.DateTimeComparator;

public class Match {
    public static enum StatusType {
        /**
         * fromString compares these texts case-insensitively, so "LIVE" and "live" both yield
         * LIVE.
         */
        SCHEDULED("sched"),
        LIVE("live"),
        FINISHED("fin");

        private String mText;
        private StatusType(String text) {
            mText = text;
        }
        public String getText() {
            return mText;
        }

        /**
         * Unlike the type lookups in Card and Goal, this returns null for null or unknown text
         * instead of throwing, so callers must check the result.
         */
        public static StatusType fromString(String text) {
            if (text != null) {
                for (StatusType st  : StatusType.values()) {
                    if (text.equalsIgnoreCase(st.getText())) {
                        return st;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Some texts contain spaces or slashes, such as "1 HF" and "H/T", and fromString must match
     * them exactly apart from case; "1HF" gives null here even though Period accepts it.
     */
    public static enum Status {
        SCHEDULED("Sched"),
        FIRST_HALF("1 HF"),
        HALF_TIME("H/T"),
        SECOND_HALF("2 HF"),
        FINISHED("Fin"),
        EXTRA_TIME("E/T"),
        PENALTIES("Pen"),
        INTERRUPTED("Int"),
        ABANDONED("Abd"),
        POSTPONED("Post"),
        CANCELLED("Canc");

        private String mText;
        private Status(String text) {
            mText = text;
        }
        public String getText() {
            return mText;
        }

        /**
         * Returns null for null or unmatched text; case is ignored, as in StatusType.
         */
        public static Status fromString(String text) {
            if (text != null) {
                for (Status s  : Status.values()) {
                    if (text.equalsIgnoreCase(s.getText())) {
                        return s;
                    }
                }
            }
            return null;
        }
    }

    public static enum Period {
        FIRST_HALF("1HF"),
        SECOND_HALF("2HF"),
        EXTRA_TIME("ET"),
        PENALTIES("PEN");

        private String mText;
        private Period(String text) {
            mText = text;
        }
        public String getText() {
            return mText;
        }

        /**
         * Returns null when nothing matches; case is ignored, so "pen" yields PENALTIES.
         */
        public static Period fromString(String text) {
            if (text != null) {
                for (Period p  : Period.values()) {
                    if (text.equalsIgnoreCase(p.getText())) {
                        return p;
                    }
                }
            }
            return null;
        }
    }

    protected int mId;
    protected String mPlayround;
    protected Date mStartDateTime;

    /**
     * These two fields start at 0 and the empty string, so they are non-null on a match that was
     * never filled, while the other String fields start as null.
     */
    protected int mCt = 0;
    protected String mMinuteString = "";
    /**
     * All results are stored as received strings; nothing in this class parses or checks them.
     */
    protected String mResultCurrent;
    protected String mResultFullTime;
    protected String mResultHalfTime;
    protected String mResultExtraTime;
    protected String mResultPenalties;
    protected String mLastPeriod;
    /**
     * Raw text for Status.fromString and StatusType.fromString; the getters return it unchanged,
     * so callers do the conversion and handle a null result.
     */
    protected String mStatus;
    protected String mStatusType;

    protected String mHomeTeam;
    protected String mAwayTeam;

    public Match() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPlayround() {
        return mPlayround;
    }

    public void setPlayround(String playround) {
        mPlayround = playround;
    }

    public Date getStartDateTime() {
        return mStartDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        mStartDateTime = startDateTime;
    }

    public int getCt() {
        return mCt;
    }

    public void setCt(int ct) {
        mCt = ct;
    }

    public String getMinuteString() {
        return mMinuteString;
    }

    public void setMinuteString(String minuteString) {
        mMinuteString = minuteString;
    }

    public String getResultCurrent() {
        return mResultCurrent;
    }

    public void setResultCurrent(String resultCurrent) {
        mResultCurrent = resultCurrent;
    }

    public String getResultFullTime() {
        return mResultFullTime;
    }

    public void setResultFullTime(String resultFullTime) {
        mResultFullTime = resultFullTime;
    }

    public String getResultHalfTime() {
        return mResultHalfTime;
    }

    public void setResultHalfTime(String resultHalfTime) {
        mResultHalfTime = resultHalfTime;
    }

    public String getResultExtraTime() {
        return mResultExtraTime;
    }

    public void setResultExtraTime(String resultExtraTime) {
        mResultExtraTime = resultExtraTime;
    }

    public String getResultPenalties() {
        return mResultPenalties;
    }

    public void setResultPenalties(String resultPenalties) {
        mResultPenalties = resultPenalties;
    }

    public String getLastPeriod() {
        return mLastPeriod;
    }

    public void setLastPeriod(String lastPeriod) {
        mLastPeriod = lastPeriod;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public void setStatusType(String statusType) {
        mStatusType = statusType;
    }

    public String getHomeTeam() {
        return mHomeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        mHomeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return mAwayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        mAwayTeam = awayTeam;
    }

    public boolean onSameDay(Match other) {
        // The date-only comparator ignores the time of day, so 20:00 and 09:00 on the same
        // calendar day compare as 0 and give true; other must not be null, because its getter is
        // called directly.
        return DateTimeComparator.getDateOnlyInstance().compare(mStartDateTime, other.getStartDateTime()) == 0;
    }

    @Override
    public boolean equals(Object o) {
        // Null gives false and the same reference gives true; any other Match, including a
        // MatchDetails, is equal when the ids match, so a Match and a MatchDetails that both have
        // id 7 are equal in both directions.
        boolean result = false;
        if (o != null) {
            if (o == this) {
                result = true;
            } else if (o instanceof Match) {
                Match that = (Match) o;
                result = (this.mId == that.getId());
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, since equal objects always share
        // mId.
        return mId;
    }
}

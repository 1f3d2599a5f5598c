/*
 * Static helpers that turn a match's raw status strings into short display labels and an extra
 * result message, plus a conversion from density-independent pixels to screen pixels. Both status
 * methods parse the status type the same way, treating a missing value as finished, and read
 * further status, period and score strings from the match.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.model.Match;

import java.text.SimpleDateFormat;

public class UIUtils {
    /**
     * Formats scheduled start times as 24-hour hours and minutes, for example "14:05".
     */
    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("HH:mm");

    public static int getActualPixels(Context context, int densityIndependentPixels) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (densityIndependentPixels * scale + 0.5f);
    }

    public static String getMatchStatusString(Context context, Match match) {
        String matchStatusString = "";
        // A null status type or status counts as finished, so a match with neither set reaches the
        // final branch and shows "FT".
        Match.StatusType statusType = match.getStatusType() == null ? Match.StatusType.FINISHED : Match.StatusType.fromString(match.getStatusType());
        Match.Status status = match.getStatus() == null ? Match.Status.FINISHED : Match.Status.fromString(match.getStatus());

        if (statusType == Match.StatusType.SCHEDULED) {
            matchStatusString = sTimeFormat.format(match.getStartDateTime());
        } else if (statusType == Match.StatusType.LIVE) {
            // A live status not listed here leaves the label as the empty string.
            switch (status) {
                case FIRST_HALF:
                    matchStatusString = match.getMinuteString();
                    break;
                case HALF_TIME:
                    matchStatusString = "HT";
                    break;
                case SECOND_HALF:
                    matchStatusString = match.getMinuteString();
                    break;
                case EXTRA_TIME:
                    matchStatusString = "ET";
                    break;
                case PENALTIES:
                    matchStatusString = "Pen";
                    break;
                case INTERRUPTED:
                    matchStatusString = context.getString(R.string.interrupted_short);
                    break;
            }
        } else {
            switch (status) {
                case ABANDONED:
                    matchStatusString = context.getString(R.string.abandoned_short);
                    break;
                case CANCELLED:
                    matchStatusString = context.getString(R.string.cancelled_short);
                    break;
                case POSTPONED:
                    matchStatusString = context.getString(R.string.postponed_short);
                    break;
                // Finished and any other unlisted status fall through to "FT".
                default:
                    matchStatusString = "FT";
                    break;
            }

        }
        return matchStatusString;
    }

    /**
     * Returns a winner message only for finished matches whose last period was extra time or
     * penalties, or the shootout score while penalties are live; every other case returns the
     * empty string.
     */
    public static String getMatchStatusExtraMessageString(Context context, Match match) {
        Match.StatusType statusType = match.getStatusType() == null ? Match.StatusType.FINISHED : Match.StatusType.fromString(match.getStatusType());
        if (statusType == Match.StatusType.FINISHED) {
            Match.Status lastPeriod = Match.Status.fromString(match.getLastPeriod());
            if (lastPeriod == Match.Status.EXTRA_TIME) {
                // The score must split on "-" into exactly two parts; home is named only when its
                // number is strictly larger, so "2-1" names the home team and "1-2" the away team.
                String[] score = match.getResultCurrent().split("-");
                if (score.length == 2) {
                    int home = Integer.parseInt(score[0]);
                    int away = Integer.parseInt(score[1]);
                    boolean homeWins = home > away;
                    return context.getString(R.string.winner_after_extra_time, homeWins ? match.getHomeTeam() : match.getAwayTeam());
                }
            }
            if (lastPeriod == Match.Status.PENALTIES) {
                String[] score = match.getResultPenalties().split("-");
                if (score.length == 2) {
                    int home = Integer.parseInt(score[0]);
                    int away = Integer.parseInt(score[1]);
                    boolean homeWins = home > away;
                    // The penalty score string is passed as a second format argument after the
                    // winner's name.
                    return context.getString(R.string.winner_after_penalties, homeWins ? match.getHomeTeam() : match.getAwayTeam(), match.getResultPenalties());
                }
            }
        }
        // Reached for finished matches with no qualifying last period or an unsplittable score,
        // which skip this block and return empty.
        if (statusType == Match.StatusType.LIVE) {
            Match.Status status = Match.Status.fromString(match.getStatus());
            if (status == Match.Status.PENALTIES) {
                return context.getString(R.string.score_during_penalties, match.getResultPenalties());
            }

        }
        return "";
    }
}

/*
 * Handles one push message per intent on the IntentService worker thread. It rebuilds the Match
 * from the "match" JSON and adds it to the watchlist when it involves a favourite team. It then
 * turns the event into a goal, card or status notification through NotificationHelper and sends
 * the collected notifications. Any parse or notification error drops the whole message, and the
 * wake lock taken by GcmBroadcastReceiver is released in every case.
 */
package com.evverel.voetbalapp.lib.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.evverel.voetbalapp.lib.model.Card;
import com.evverel.voetbalapp.lib.model.Goal;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.model.MatchEvent;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.notification.Watchlist;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Turns a push message into notifications. The message data: "match" (a JSON object with the
 * keys of a matches item), "event" (goal, card or status) and, for a goal or a card, "goal" or
 * "card" (a JSON object with type, minute, player, home and, for a goal, period).
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Parsed first because every event type needs the match; a missing or malformed
            // "match" ends the message here, before any notification is built.
            Match match = parseMatch(new JSONObject(intent.getStringExtra("match")));
            String event = intent.getStringExtra("event");
            NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
            // Matches of followed teams are watched without the user adding them
            if (notificationHelper.matchOfFavoriteTeam(match)) {
                Watchlist.getInstance().addMatch(match);
            }
            if ("goal".equals(event)) {
                JSONObject json = new JSONObject(intent.getStringExtra("goal"));
                Goal goal = new Goal();
                parseEvent(json, goal, match);
                goal.setType(json.getString("type"));
                goal.setPeriod(json.getString("period"));
                goal.setPlayer(json.getString("player"));
                // The score shown is result_current from the match JSON, not a field of the goal
                // object.
                notificationHelper.addGoalNotification(match, goal, match.getResultCurrent());
            } else if ("card".equals(event)) {
                JSONObject json = new JSONObject(intent.getStringExtra("card"));
                Card card = new Card();
                parseEvent(json, card, match);
                card.setType(json.getString("type"));
                card.setPlayer(json.getString("player"));
                notificationHelper.addCardNotification(match, card);
            } else if ("status".equals(event)) {
                notificationHelper.addStatusNotification(match);
            }
            notificationHelper.sendNotifications();
        } catch (Exception e) {
            // A message without a well-formed match or event is dropped
            e.printStackTrace();
        } finally {
            // Releases the wake lock taken by startWakefulService; without this the device would
            // stay awake after each message.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Fills the fields shared by goals and cards; getInt and getBoolean throw JSONException when
     * minute or home is missing or cannot be read as a number or a boolean.
     */
    private static void parseEvent(JSONObject json, MatchEvent event, Match match) throws Exception {
        event.setMatchId(match.getId());
        event.setMinute(json.getInt("minute"));
        event.setHomeTeamEvent(json.getBoolean("home"));
    }

    /** Builds the Match the way MatchesService does from a matches item. */
    private static Match parseMatch(JSONObject json) throws Exception {
        Match match = new Match();
        JSONObject start = json.getJSONObject("start_date_time");
        // A new formatter per call, so no instance is shared between threads; the date string
        // carries no zone, so it is read in the zone named by start_date_time.timezone, and
        // TimeZone.getTimeZone falls back to GMT for a name it does not know.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone(start.getString("timezone")));
        // Every key read below is required: a missing one throws JSONException and the message is
        // dropped.
        match.setId(json.getInt("id"));
        match.setPlayround(json.getJSONObject("round").getString("name"));
        match.setStartDateTime(sdf.parse(start.getString("date")));
        match.setCt(json.getInt("ct"));
        match.setMinuteString(json.getString("minute_string"));
        match.setResultCurrent(json.getString("result_current"));
        match.setResultFullTime(json.getString("result_full_time"));
        match.setResultHalfTime(json.getString("result_half_time"));
        match.setResultExtraTime(json.getString("result_extra_time"));
        match.setResultPenalties(json.getString("result_penalties"));
        match.setLastPeriod(json.getString("last_period"));
        match.setStatus(json.getString("status"));
        match.setStatusType(json.getString("status_type"));
        // Only the team names are kept, taken from the nested home_team and away_team objects.
        match.setHomeTeam(json.getJSONObject("home_team").getString("name"));
        match.setAwayTeam(json.getJSONObject("away_team").getString("name"));
        return match;
    }
}

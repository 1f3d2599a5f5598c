/*
 * Collects event texts (goals, cards, status changes) for matches on the watchlist into persisted
 * per-match queues, and posts one Android notification per affected match when sendNotifications
 * is called. Each add method checks the user's preferences and builds a text, then
 * addNotificationForMatch skips any text already sent for that match, counts it, remembers the
 * match and picks a sound preference. sendNotifications then takes the single or multiple path,
 * and both build their content from the whole persisted queue of each match. Callers add events
 * first and send afterwards; the pending count and match list live only in this singleton's
 * memory. clearNotifications drops a match's queued texts and cancels its notification.
 */
package com.evverel.voetbalapp.lib.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.model.Card;
import com.evverel.voetbalapp.lib.model.Goal;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.notification.receiver.DeleteNotificationsReceiver;
import com.evverel.voetbalapp.lib.notification.receiver.RemoveFromWatchlistReceiver;
import com.evverel.voetbalapp.lib.preference.MyRingtonePreference;
import com.evverel.voetbalapp.lib.util.PersistedQueue;
import com.evverel.voetbalapp.lib.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton helper that queues and sends match notifications.
 */
public class NotificationHelper {

    /**
     * Splits the stored multi-select preference strings for cards and statuses, so a stored value
     * "A;B" becomes the list ["A", "B"].
     */
    private static final String MULTI_SELECT_SEPARATOR = ";";
    /**
     * Used in the vibration pattern {0, VIBRATE_DURATION}: no delay, then vibrate for 1000 ms.
     */
    private static int VIBRATE_DURATION = 1000;
    /**
     * ARGB white, passed to setLights with 300 ms on and 2500 ms off.
     */
    private static int LIGHT_COLOR = 0xffffffff;

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static NotificationHelper sInstance = null;

    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * Notification texts per match that are shown in the notification.
     */
    private PersistedQueue<String> mNotificationQueue;
    /**
     * Cache of notifications that were already sent, used to prevent duplicates.
     */
    private PersistedQueue<String> mSentNotificationsQueue;

    /**
     * Counts new texts, not matches, since the last send; two events for one match give 2 and so
     * select the multiple path.
     */
    private int mNewNotificationCount;
    /**
     * Holds each match with new texts at most once, with the match of the latest event at the end.
     */
    private List<Match> mMatchesWithNewNotifications;
    /**
     * Preference key of the most recently added event's sound; only the single-notification path
     * reads it.
     */
    private String mSoundPreference;

    /**
     * Get an instance of the NotificationHelper class
     */
    public static NotificationHelper getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context rather than the caller's keeps the long-lived
            // singleton from keeping an activity alive.
            sInstance = new NotificationHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private NotificationHelper(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The names act as the persistence keys of the two queues.
        mNotificationQueue = new PersistedQueue<>("notification_queue");
        mSentNotificationsQueue = new PersistedQueue<>("sent_notifications_queue");

        mNewNotificationCount = 0;
        mMatchesWithNewNotifications = new ArrayList<>();
        mSoundPreference = "";
    }

    /**
     * Send all queued notification messages.
     * Depending on number of notifications, send single or multiple
     * notifications.
     */
    public void sendNotifications() {
        // With no new texts nothing is posted and no state changes.
        if (mNewNotificationCount != 0) {
            // Single notification
            if (mNewNotificationCount == 1) {
                sendSingleNotification();
            } else {
                // Multiple notifications
                sendMultipleNotifications();
            }
            // Only the in-memory pending state is reset; the persisted text queues keep their
            // lines, so a later notification for the same match lists earlier events too.
            mNewNotificationCount = 0;
            mMatchesWithNewNotifications.clear();
        }
    }

    /**
     * Add a notification about a goal (if needed and enabled)
     *
     * @param match Match the goal belongs to
     * @param goal  Latest goal of the match
     * @param score Current score, e.g. "1-0"
     */
    public void addGoalNotification(Match match, Goal goal, String score) {
        if (notifyOnGoal()) {
            String text = getGoalText(match, goal, score);
            addNotificationForMatch(match, text, "notifications_sounds_goal");
        }
    }

    /**
     * Add a notification about a card (if needed and enabled)
     *
     * @param match Match the card belongs to
     * @param card  Colour/type of the card
     */
    public void addCardNotification(Match match, Card card) {
        if (notifyOnCard(card)) {
            String text = getCardText(match, card);
            addNotificationForMatch(match, text, "notifications_sounds_card");
        }
    }

    /**
     * Add a notification about a game status. For example
     * 'first half started', 'half time started', etc..
     *
     * @param match Match whose status changed
     */
    public void addStatusNotification(Match match) {
        if (notifyOnStatus(match)) {
            String text = getStatusText(match);
            addNotificationForMatch(match, text, "notifications_sounds_status");
        }

    }

    /**
     * Ignores matches not on the watchlist and any text already recorded for the match id, so an
     * event reported twice with identical text, for example "23' 1:0 ...", is queued once.
     */
    private void addNotificationForMatch(Match match, String text, String soundPreference) {
        if (Watchlist.getInstance().contains(match)) {
            if (!mSentNotificationsQueue.contains(match.getId(), text)) {
                // Add to queues
                mSentNotificationsQueue.add(match.getId(), text);
                mNotificationQueue.add(match.getId(), text);
                mNewNotificationCount++;
                // Add to matches, once per match, keeping its latest state
                mMatchesWithNewNotifications.remove(match);
                mMatchesWithNewNotifications.add(match);
                // The last added event decides the sound, so a goal followed by a card uses the
                // card sound.
                mSoundPreference = soundPreference;
            }
        }
    }

    /**
     * Reached only when exactly one text was added, so the list holds exactly one match.
     */
    private void sendSingleNotification() {
        // Build new notification and send
        Match match = mMatchesWithNewNotifications.get(0);
        NotificationCompat.Builder builder = getNotificationBuilder();
        setSound(builder, mSoundPreference);
        buildNotificationForMatch(match, builder);
        Notification notification = builder.build();
        sendNotificationForMatch(match, notification);
    }

    /**
     * Only the first posted notification gets a sound or vibration, so several matches updating at
     * once alert the user once.
     */
    private void sendMultipleNotifications() {
        boolean first = true;
        for (Match match : mMatchesWithNewNotifications) {
            NotificationCompat.Builder builder = getNotificationBuilder();
            if (first) {
                setSound(builder, "notifications_sounds_multiple");
                first = false;
            }
            buildNotificationForMatch(match, builder);
            Notification notification = builder.build();
            sendNotificationForMatch(match, notification);
        }
    }

    private void sendNotificationForMatch(Match match, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The match id is the notification id, so a new notification for the same match replaces
        // the one already shown.
        notificationManager.notify(match.getId(), notification);

        // Forget sent notifications once the match is finished
        if (Match.StatusType.fromString(match.getStatusType()) == Match.StatusType.FINISHED) {
            // Once the match is finished its sent-text history is dropped from the duplicate
            // check.
            mSentNotificationsQueue.removeQueue(match.getId());
        }
    }

    /**
     * Fills the title with the team names, the text from the match's queue, a
     * remove-from-watchlist action, a tap target and a dismiss handler.
     */
    private void buildNotificationForMatch(Match match, NotificationCompat.Builder builder) {
        final String matchString = match.getHomeTeam() + " - " + match.getAwayTeam();
        builder.setContentTitle(matchString);

        // Get notification-text
        LinkedList<String> queue = mNotificationQueue.getQueue(match.getId());
        // Counts every queued text for the match, not only the new ones, so it can exceed
        // mNewNotificationCount.
        int queueSize = queue.size();
        // Multiple messages, use InboxStyle
        if (queueSize > 1) {
            // For score "2-1" and a status string S the text is "2:1 S  " plus the multiple-events
            // string; bold covers indices 0 to 3 ("2:1") and italic starts after the single space
            // at index 4 and covers S.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String score = match.getResultCurrent().replace("-", ":");
            String status = UIUtils.getMatchStatusString(mContext, match);
            ssb.append(score).append(" ").append(status).append("  ")
                    .append(mContext.getString(R.string.notification_text_multiple_events));
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, score.length(), 0);
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), score.length() + 1,
                    score.length() + 1 + status.length(), 0);
            // Show event count in number badge if supported
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder.setContentInfo(String.valueOf(queueSize));
            } else {
                ssb.append(" (" + queueSize + ")");
            }
            builder.setContentText(ssb);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (String string : queue) {
                // Each queued event becomes one expanded-view line, with its minute prefix bolded
                // by formatText.
                inboxStyle.addLine(formatText(string));
            }
            builder.setStyle(inboxStyle);
        } else {
            //Only one notification, display text
            String text = mNotificationQueue.getQueue(match.getId()).peek();
            builder.setContentText(formatText(text));
        }

        // Add action to delete/remove match from watchlist
        Intent removeWatchlistIntent = new Intent(mContext, RemoveFromWatchlistReceiver.class);
        removeWatchlistIntent.putExtra("match_id", match.getId());
        // PendingIntents whose intents differ only in extras are treated as the same, so a unique
        // action stops an existing request-code-0 broadcast from being reused with an older
        // match_id.
        removeWatchlistIntent.setAction("actionstring" + System.currentTimeMillis());
        PendingIntent removeWatchlistPendingIntent =
                PendingIntent.getBroadcast(mContext, 0, removeWatchlistIntent, 0);
        builder.addAction(0, mContext.getString(R.string.remove_from_watchlist),
                removeWatchlistPendingIntent);


        // Add 'entry point' for the app and add match-details activity to backstack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        Intent matchesIntent = new Intent(mContext, MatchesActivity.class);
        final Intent matchDetailsIntent = new Intent(mContext, MatchDetailsActivity.class);
        matchDetailsIntent.putExtra("match_id", match.getId());
        matchDetailsIntent.putExtra("started_from_notification", true);
        matchDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Set unique action to make sure extra's are not replaced
        matchDetailsIntent.setAction("actionstring" + System.currentTimeMillis());
        stackBuilder.addNextIntent(matchesIntent);
        stackBuilder.addNextIntent(matchDetailsIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        // Add pendingintent for dismissing notification
        Intent deleteIntent = new Intent(mContext, DeleteNotificationsReceiver.class);
        deleteIntent.putExtra("match_id", match.getId());
        deleteIntent.setAction("actionstring" + System.currentTimeMillis());
        PendingIntent deletePendingIntent =
                PendingIntent.getBroadcast(mContext, 0, deleteIntent, 0);
        builder.setDeleteIntent(deletePendingIntent);
    }

    /**
     * For minute 23, score "1-0" and a home goal this yields "23' 1:0 " plus the goal string, a
     * space and the home team name.
     */
    private String getGoalText(Match match, Goal goal, String goalsUntilNowStr) {
        StringBuilder text = new StringBuilder();
        text.append(goal.getMinute()).append("'");
        text.append(" ").append(goalsUntilNowStr.replace("-", ":"));
        text.append(" ").append(mContext.getString(R.string.notification_text_goal)).append(" ")
                .append(goal.isHomeTeamEvent() ? match.getHomeTeam() : match.getAwayTeam());
        return text.toString();
    }

    private String getCardText(Match match, Card card) {
        String cardName = "";
        // An unknown card type hits the default branch, leaves cardName empty and yields a text
        // with two spaces between minute and team.
        switch (Card.CardType.fromString(card.getType())) {
            case YELLOW:
                cardName = mContext.getString(R.string.notification_text_card_yellow);
                break;
            case YELLOW_RED:
                cardName = mContext.getString(R.string.notification_text_card_second_yellow);
                break;
            case RED:
                cardName = mContext.getString(R.string.notification_text_card_red);
                break;
            default:
        }

        StringBuilder text = new StringBuilder();
        text.append(card.getMinute()).append("'");
        text.append(" ").append(cardName);
        text.append(" ").append(card.isHomeTeamEvent() ? match.getHomeTeam() : match.getAwayTeam());
        return text.toString();
    }

    private String getStatusText(Match match) {
        String text = "";
        // Statuses other than the four listed yield an empty text; half time and finished are
        // prefixed with the score using ":".
        switch (Match.Status.fromString(match.getStatus())) {
            case FIRST_HALF:
                text = mContext.getString(R.string.notification_text_status_match_first_half);
                break;
            case HALF_TIME:
                text = match.getResultCurrent().replace("-", ":") + " " +
                        mContext.getString(R.string.notification_text_status_match_half_time);
                break;
            case SECOND_HALF:
                text = mContext.getString(R.string.notification_text_status_match_second_half);
                break;
            case FINISHED:
                text = match.getResultCurrent().replace("-", ":") + " " +
                        mContext.getString(R.string.notification_text_status_match_finished);
                break;
            default:
        }
        return text;
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setLights(LIGHT_COLOR, 300, 2500);
    }

    /**
     * Silent ringer mode adds neither sound nor vibration; vibrate mode, or a preference equal to
     * MyRingtonePreference.VIBRATE, adds vibration only; otherwise the preferred ringtone is used,
     * or the default notification sound when the preference is empty or unset.
     */
    private void setSound(NotificationCompat.Builder builder, String preference) {
        AudioManager audioManager =
                (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            Uri uri = null;
            String soundUri = mPreferences.getString(preference, "");
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE ||
                    (soundUri.equals(MyRingtonePreference.VIBRATE))) {
                builder.setVibrate(new long[]{0, VIBRATE_DURATION});
            } else {
                uri = TextUtils.isEmpty(soundUri) ?
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) :
                        Uri.parse(soundUri);
                builder.setSound(uri);
            }
        }
    }

    private CharSequence formatText(String txt) {
        CharSequence sequence = txt;
        // Matches texts that start with digits followed by an apostrophe; for "23' 1:0 ..." the
        // bold span covers indices 0 to 3, i.e. "23'". Other texts are returned unchanged.
        if (txt.matches("^[0-9]+'.*")) {
            SpannableString ss = new SpannableString(txt);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, txt.indexOf("'") + 1, 0);
            sequence = ss;
        }
        return sequence;
    }

    /**
     * Check is user enabled notifications within the app.
     * Does not check if notifications are explicitly disabled/silenced by the user.
     */
    public boolean notificationsEnabled() {
        // Returns false when the preference has never been set.
        return mPreferences.getBoolean("notifications_enabled", false);
    }

    /**
     * Disable notifications within the application.
     */
    public void disableNotifications() {
        // commit writes the change synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("notifications_enabled", false).commit();
    }

    private boolean notifyOnGoal() {
        return notificationsEnabled() &&
                mPreferences.getBoolean("notifications_events_goals", true);
    }

    /**
     * A missing preference falls back to the resource defaults; otherwise the stored string is
     * split on the separator. The card's raw type string must appear in the resulting list.
     */
    private boolean notifyOnCard(Card card) {
        // Check general preference
        if (!notificationsEnabled()) {
            return false;
        }

        List<String> cardTypes;
        // Read cards preference
        String cardsPreference = mPreferences.getString("notifications_events_cards", null);
        if (cardsPreference == null) {
            // Get default values
            String[] defaults = mContext.getResources()
                    .getStringArray(R.array.notifications_events_cards_defaults);
            cardTypes = Arrays.asList(defaults);
        } else {
            // Get stored values
            cardTypes = Arrays.asList(cardsPreference.split(MULTI_SELECT_SEPARATOR));
        }
        return cardTypes.contains(card.getType());
    }

    /**
     * Works like notifyOnCard, but compares the match's raw status string against the stored or
     * default status list.
     */
    private boolean notifyOnStatus(Match match) {
        // Check general preference
        if (!notificationsEnabled()) {
            return false;
        }


        List<String> statuses;
        // Read statuses preference
        String statusPreference = mPreferences.getString("notifications_events_status", null);
        if (statusPreference == null) {
            // Get default values
            String[] defaults = mContext.getResources()
                    .getStringArray(R.array.notifications_events_status_defaults);
            statuses = Arrays.asList(defaults);
        } else {
            // Get stored values
            statuses = Arrays.asList(statusPreference.split(MULTI_SELECT_SEPARATOR));
        }
        return statuses.contains(match.getStatus());
    }

    /**
     * Remove notifications for given match.
     *
     * @param matchId Id of the match to be removed
     */
    public void clearNotifications(int matchId) {
        // Cancels using the match id, the same id that sendNotificationForMatch passes to notify.
        mNotificationQueue.removeQueue(matchId);
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(matchId);
    }

    /**
     * Check if the given match is of a user's favourite team
     *
     * @param match Match to be checked
     * @return boolean that indicates if it's a favourite team match
     */
    public boolean matchOfFavoriteTeam(Match match) {
        // True when either the home or the away team is among the favourites.
        FavoriteTeams favoriteTeams = FavoriteTeams.getInstance(mContext);
        return favoriteTeams.contains(match.getHomeTeam()) ||
                favoriteTeams.contains(match.getAwayTeam());
    }

}

/*
 * Keeps the watched matches in an in-memory list that mirrors the database, loaded once when the
 * single instance is created. Adding, removing and clearing update the list and the database
 * together. getMatches first removes finished matches from both, while contains checks the list
 * without pruning.
 */
package com.evverel.voetbalapp.lib.notification;

import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Match;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model for the Watchlist (matches for which
 * the user is receiving notifications). This class will
 * prune finished matches prior to returning the data.
 */
public class Watchlist {

    /**
     * Created eagerly, so the database is read when the class is initialised.
     */
    private static final Watchlist sInstance = new Watchlist();

    private final List<Match> mMatches;

    private Watchlist() {
        mMatches = new ArrayList<Match>();
        initializeList();
    }

    public static Watchlist getInstance() {
        return sInstance;
    }

    private void initializeList() {
        mMatches.clear();
        mMatches.addAll(DatabaseAdapter.getInstance().getWatchlist());
    }

    public void addMatch(Match match) {
        // Skips matches already present, so neither the list nor the database gets a duplicate.
        if (!mMatches.contains(match)) {
            mMatches.add(match);
            DatabaseAdapter.getInstance().addToWatchlist(match);
        }
    }

    public void removeMatch(Match match) {
        mMatches.remove(match);
        DatabaseAdapter.getInstance().removeFromWatchlist(match);
    }

    public boolean contains(Match match) {
        return mMatches.contains(match);
    }

    public List<Match> getMatches() {
        // Returns the live list itself, with finished matches already removed from it and from the
        // database.
        prune();
        return mMatches;
    }

    public void clear() {
        mMatches.clear();
        DatabaseAdapter.getInstance().clearWatchlist();
    }

    private void prune() {
        Iterator<Match> iterator = mMatches.iterator();
        while (iterator.hasNext()) {
            Match match = iterator.next();
            if (Match.Status.fromString(match.getStatus()) == Match.Status.FINISHED) {
                DatabaseAdapter.getInstance().removeFromWatchlist(match);
                iterator.remove();
            }
        }
    }
}

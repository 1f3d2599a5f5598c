/*
 * Maps the app's football data between model objects and SQLite tables, all through one shared
 * writable database handle. Write methods copy a model's getters into ContentValues column by
 * column. Most read methods query a table, look up the column indexes once and rebuild a model for
 * each row with its setters; the news and topscorer reads instead hand back a raw Cursor. List
 * writes run inside one transaction per call, and match details are put together from the
 * MatchDetails row plus its line-ups, goals, cards and substitutions, all keyed by match_id. No
 * method updates a row in place, so replacing stored data means calling the matching delete method
 * before inserting again.
 */
package com.evverel.voetbalapp.lib.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evverel.voetbalapp.lib.model.Card;
import com.evverel.voetbalapp.lib.model.Goal;
import com.evverel.voetbalapp.lib.model.LineUp;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.model.MatchDetails;
import com.evverel.voetbalapp.lib.model.NewsItem;
import com.evverel.voetbalapp.lib.model.Playround;
import com.evverel.voetbalapp.lib.model.Ranking;
import com.evverel.voetbalapp.lib.model.Substitution;
import com.evverel.voetbalapp.lib.model.Team;
import com.evverel.voetbalapp.lib.model.Topscorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DatabaseAdapter {
	/**
	 * An inner join keeps only watchlist ids that also have a row in Matches. Once
	 * deleteMatchesForPlayround removes a match, that match drops out of getWatchlist even though
	 * its Watchlist row remains, and it shows up again when the match is inserted anew.
	 */
	private static final String QUERY_WATCHLIST =
			"SELECT m.* FROM Watchlist w INNER JOIN Matches m ON w.id = m.id";
	
	
	/**
	 * Lazily created shared instance; every caller of getInstance gets this same object and so the
	 * same database handle.
	 */
	private static DatabaseAdapter mInstance;
	/**
	 * Opened once in the constructor and never closed or replaced here, so every method in the
	 * class reads and writes through this one connection.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Private so instances come only from getInstance. DatabaseHelper.getInstance() must already
	 * be usable when the first call arrives, because the writable database is opened right here.
	 */
	private DatabaseAdapter() {
		mDatabase = DatabaseHelper.getInstance().getWritableDatabase();
	}
	
	/**
	 * Creates the adapter on the first call and returns that same object on every later call. The
	 * null check is not synchronized.
	 */
	public static DatabaseAdapter getInstance() {
		if(mInstance == null) {
			mInstance = new DatabaseAdapter();
		}
		return mInstance;
	}
	
	
	/**
	 * Writes one news row. The published date is stored as epoch milliseconds, so sorting on that
	 * column in getNewsItems orders items by time; a news item dated one second later has a value
	 * 1000 larger.
	 */
	public void insertNewsItem(NewsItem newsItem) {
		ContentValues values = new ContentValues();
		values.put("title",       newsItem.getTitle());
		values.put("description", newsItem.getDescription());
		values.put("full_text",   newsItem.getFullText());
		values.put("source",      newsItem.getSource());
		values.put("link",        newsItem.getLink());
		values.put("image",       newsItem.getImageUrl());
		values.put("published",   newsItem.getPublished().getTime());
		
		mDatabase.insert("NewsItems", null, values);
	}
	
	/**
	 * Passing a null projection makes the query return every column of NewsItems.
	 */
	public Cursor getNewsItems(int limit) {
		return this.getNewsItems(limit, null);
	}
	
	/**
	 * Returns the newest items first, at most limit rows; a limit of 10 becomes the string "10"
	 * for the LIMIT clause. The returned Cursor stays open, and the caller owns it and has to
	 * close it.
	 */
	public Cursor getNewsItems(int limit, String[] projection) {
		return mDatabase.query("NewsItems", projection, null, null, null, null,
				"published DESC", String.valueOf(limit));
	}
	
	
	/**
	 * Stores one table row per call and is not wrapped in a transaction, unlike the list inserts
	 * below. Column names must match the ones getRanking reads, because each value is read back by
	 * the same name.
	 */
	public void insertRanking(Ranking r) {
		ContentValues values = new ContentValues();
		values.put("position",            r.getPosition());
		values.put("team",                r.getTeam());
		values.put("points",              r.getTotalPoints());
		values.put("saldo",               r.getTotalSaldo());
		values.put("result",              r.getResult());
		values.put("total_played",        r.getTotalPlayed());
		values.put("total_wins",          r.getTotalWins());
		values.put("total_draws",         r.getTotalDraws());
		values.put("total_losses",        r.getTotalLosses());
		values.put("total_goals_for",     r.getTotalGoalsFor());
		values.put("total_goals_against", r.getTotalGoalsAgainst());
		values.put("home_played",         r.getHomePlayed());
		values.put("home_wins",           r.getHomeWins());
		values.put("home_draws",          r.getHomeDraws());
		values.put("home_losses",         r.getHomeLosses());
		values.put("home_goals_for",      r.getHomeGoalsFor());
		values.put("home_goals_against",  r.getHomeGoalsAgainst());
		values.put("away_played",         r.getAwayPlayed());
		values.put("away_wins",           r.getAwayWins());
		values.put("away_draws",          r.getAwayDraws());
		values.put("away_losses",         r.getAwayLosses());
		values.put("away_goals_for",      r.getAwayGoalsFor());
		values.put("away_goals_against",  r.getAwayGoalsAgainst());
		
		mDatabase.insert("Ranking", null, values);
	}
	
	/**
	 * Returns the ranking sorted by the position column ascending, or an empty list when the table
	 * has no rows. Each row becomes a new Ranking filled with the same columns that insertRanking
	 * writes.
	 */
	public List<Ranking> getRanking() {
		Cursor cursor = mDatabase.query("Ranking", null, null, null, null, null, "position ASC");
		
		List<Ranking> ranking = new ArrayList<Ranking>();
		// moveToFirst returns false on an empty result, so the do/while body runs only when there
		// is at least one row. This is why the loop tests moveToNext at its end instead of at its
		// start.
		if(cursor.moveToFirst()) {
			// Column indexes are looked up once, before the loop, and reused for every row instead
			// of being searched again per row.
			int positionCol         = cursor.getColumnIndex("position");
			int teamCol             = cursor.getColumnIndex("team");
			int pointsCol           = cursor.getColumnIndex("points");
			int saldoCol            = cursor.getColumnIndex("saldo");
			int resultCol           = cursor.getColumnIndex("result");
			int totalPlayedCol      = cursor.getColumnIndex("total_played");
			int totalWinsCol        = cursor.getColumnIndex("total_wins");
			int totalDrawsCol       = cursor.getColumnIndex("total_draws");
			int totalLossesCol      = cursor.getColumnIndex("total_losses");
			int totalGoalsForCol    = cursor.getColumnIndex("total_goals_for");
			int totalGoalsAgainstCol = cursor.getColumnIndex("total_goals_against");
			int homePlayedCol       = cursor.getColumnIndex("home_played");
			int homeWinsCol         = cursor.getColumnIndex("home_wins");
			int homeDrawsCol        = cursor.getColumnIndex("home_draws");
			int homeLossesCol       = cursor.getColumnIndex("home_losses");
			int homeGoalsForCol     = cursor.getColumnIndex("home_goals_for");
			int homeGoalsAgainstCol = cursor.getColumnIndex("home_goals_against");
			int awayPlayedCol       = cursor.getColumnIndex("away_played");
			int awayWinsCol         = cursor.getColumnIndex("away_wins");
			int awayDrawsCol        = cursor.getColumnIndex("away_draws");
			int awayLossesCol       = cursor.getColumnIndex("away_losses");
			int awayGoalsForCol     = cursor.getColumnIndex("away_goals_for");
			int awayGoalsAgainstCol = cursor.getColumnIndex("away_goals_against");
			
			do {
				Ranking rankingItem = new Ranking();
				rankingItem.setPosition(cursor.getInt(positionCol));
				rankingItem.setTeam(cursor.getString(teamCol));
				rankingItem.setTotalPoints(cursor.getInt(pointsCol));
				rankingItem.setTotalSaldo(cursor.getInt(saldoCol));
				rankingItem.setResult(cursor.getString(resultCol));
				rankingItem.setTotalPlayed(cursor.getInt(totalPlayedCol));
				rankingItem.setTotalWins(cursor.getInt(totalWinsCol));
				rankingItem.setTotalDraws(cursor.getInt(totalDrawsCol));
				rankingItem.setTotalLosses(cursor.getInt(totalLossesCol));
				rankingItem.setTotalGoalsFor(cursor.getInt(totalGoalsForCol));
				rankingItem.setTotalGoalsAgainst(cursor.getInt(totalGoalsAgainstCol));
				rankingItem.setHomePlayed(cursor.getInt(homePlayedCol));
				rankingItem.setHomeWins(cursor.getInt(homeWinsCol));
				rankingItem.setHomeDraws(cursor.getInt(homeDrawsCol));
				rankingItem.setHomeLosses(cursor.getInt(homeLossesCol));
				rankingItem.setHomeGoalsFor(cursor.getInt(homeGoalsForCol));
				rankingItem.setHomeGoalsAgainst(cursor.getInt(homeGoalsAgainstCol));
				rankingItem.setAwayPlayed(cursor.getInt(awayPlayedCol));
				rankingItem.setAwayWins(cursor.getInt(awayWinsCol));
				rankingItem.setAwayDraws(cursor.getInt(awayDrawsCol));
				rankingItem.setAwayLosses(cursor.getInt(awayLossesCol));
				rankingItem.setAwayGoalsFor(cursor.getInt(awayGoalsForCol));
				rankingItem.setAwayGoalsAgainst(cursor.getInt(awayGoalsAgainstCol));
				ranking.add(rankingItem);
			} while(cursor.moveToNext());
		}
		// The cursor is closed after all rows are copied into model objects, so the returned list
		// no longer depends on it.
		cursor.close();
		
		return ranking;
	}
	
	/**
	 * Empties the whole Ranking table. Because insertRanking only adds rows, old rows stay next to
	 * new ones unless this is called first.
	 */
	public void deleteRanking() {
		mDatabase.delete("Ranking", null, null);
	}
	
	
	/**
	 * Inserts the whole list in a single transaction, which means one commit for the batch instead
	 * of one per row. An empty list commits an empty transaction and changes nothing.
	 */
	public void insertTopscorers(List<Topscorer> topscorers) {
		try {
			// Everything from here up to endTransaction forms one unit: if an SQLException escapes
			// before setTransactionSuccessful, the batch is rolled back.
			mDatabase.beginTransaction();
			
			for(Topscorer topscorer : topscorers) {
				ContentValues values = new ContentValues();
				values.put("position", topscorer.getPosition());
				values.put("name",     topscorer.getName());
				values.put("team",     topscorer.getTeam());
				values.put("goals",    topscorer.getGoals());
				
				mDatabase.insert("Topscorers", null, values);
			}
			
			// Reached only when the loop finished without an SQLException escaping. Without this
			// mark, endTransaction rolls back every row inserted above.
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			// Runs on success and failure alike, so the transaction begun above is always ended.
			// It commits if it was marked successful and rolls back otherwise.
			mDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns an open Cursor over at most limit topscorers sorted by position; the caller must
	 * close it.
	 */
	public Cursor getTopscorers(int limit) {
		return mDatabase.query("Topscorers", null, null, null, null, null, "position ASC", String.valueOf(limit));
	}
	
	public void deleteTopscorers() {
		mDatabase.delete("Topscorers", null, null);
	}
	
	
	/**
	 * Writes one Matches row. The id is taken from the model as it is; the start time is stored as
	 * epoch milliseconds.
	 */
	public void insertMatch(Match match) {
		ContentValues values = new ContentValues();
		values.put("id",                 match.getId());
		values.put("playround",          match.getPlayround());
		values.put("ct",                 match.getCt());
		values.put("minute_string",      match.getMinuteString());
		// getTime() turns the start date into milliseconds since the epoch; readers rebuild it
		// with new Date(long), so the round trip keeps millisecond precision.
		values.put("start_date_time",    match.getStartDateTime().getTime());
		values.put("result_current",     match.getResultCurrent());
		values.put("result_full_time",   match.getResultFullTime());
		values.put("result_half_time",   match.getResultHalfTime());
		values.put("result_extra_time",  match.getResultExtraTime());
		values.put("result_penalties",   match.getResultPenalties());
		values.put("last_period",        match.getLastPeriod());
		values.put("status",             match.getStatus());
		values.put("status_type",        match.getStatusType());
		values.put("home_team",          match.getHomeTeam());
		values.put("away_team",          match.getAwayTeam());
		
		mDatabase.insert("Matches", null, values);
	}
	
	/**
	 * Returns the matches of one playround ordered by kick-off time, earliest first. It returns an
	 * empty list when the playround has no stored matches.
	 */
	public List<Match> getMatchesForPlayround(String playround) {
		// The playround is passed as a bound selection argument, not joined into the SQL text, so
		// the value is matched literally.
		Cursor cursor = mDatabase.query("Matches", null, "playround = ?", new String[] { String.valueOf(playround) }, null, null, "start_date_time ASC");
		
		List<Match> matches = new ArrayList<Match>();
		if(cursor.moveToFirst()) {
			int idCol              = cursor.getColumnIndex("id");
			int playroundCol       = cursor.getColumnIndex("playround");
			int ctCol              = cursor.getColumnIndex("ct");
			int minuteStringCol    = cursor.getColumnIndex("minute_string");
			int startDateTimeCol   = cursor.getColumnIndex("start_date_time");
			int resultCurrentCol   = cursor.getColumnIndex("result_current");
			int resultFullTimeCol  = cursor.getColumnIndex("result_full_time");
			int resultHalfTimeCol  = cursor.getColumnIndex("result_half_time");
			int resultExtraTimeCol = cursor.getColumnIndex("result_extra_time");
			int resultPenaltiesCol = cursor.getColumnIndex("result_penalties");
			int lastPeriodCol      = cursor.getColumnIndex("last_period");
			int statusCol          = cursor.getColumnIndex("status");
			int statusTypeCol      = cursor.getColumnIndex("status_type");
			int homeTeamCol        = cursor.getColumnIndex("home_team");
			int awayTeamCol        = cursor.getColumnIndex("away_team");
			
			do {
				Match match = new Match();
				match.setId(cursor.getInt(idCol));
				match.setPlayround(cursor.getString(playroundCol));
				match.setCt(cursor.getInt(ctCol));
				match.setMinuteString(cursor.getString(minuteStringCol));
				// The stored milliseconds are turned back into a Date; a value of 1000 gives one
				// second after the epoch.
				match.setStartDateTime(new Date(cursor.getLong(startDateTimeCol)));
				match.setResultCurrent(cursor.getString(resultCurrentCol));
				match.setResultFullTime(cursor.getString(resultFullTimeCol));
				match.setResultHalfTime(cursor.getString(resultHalfTimeCol));
				match.setResultExtraTime(cursor.getString(resultExtraTimeCol));
				match.setResultPenalties(cursor.getString(resultPenaltiesCol));
				match.setLastPeriod(cursor.getString(lastPeriodCol));
				match.setStatus(cursor.getString(statusCol));
				match.setStatusType(cursor.getString(statusTypeCol));
				match.setHomeTeam(cursor.getString(homeTeamCol));
				match.setAwayTeam(cursor.getString(awayTeamCol));
				
				matches.add(match);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return matches;
	}
	
	/**
	 * Removes only the matches of the given playround. Watchlist rows that point at those match
	 * ids are left untouched.
	 */
	public void deleteMatchesForPlayround(String playround) {
		mDatabase.delete("Matches", "playround = ?", new String[] { String.valueOf(playround) });
	}
	
	/**
	 * Always returns a Match whose id is set. If no row has that id, every other field keeps
	 * whatever default new Match() gives it, so callers cannot tell a missing match from the
	 * returned object's id alone.
	 */
	public Match getMatch(int matchId) {
		Match match = new Match();
		match.setId(matchId);
		
		// The int id is joined straight into the selection, which produces text such as "id = 42".
		// Only the first matching row is read.
		Cursor cursor = mDatabase.query("Matches", null, "id = "+matchId, null, null, null, null);
		if(cursor.moveToFirst()) {
			int playroundCol       = cursor.getColumnIndex("playround");
			int ctCol              = cursor.getColumnIndex("ct");
			int minuteStringCol    = cursor.getColumnIndex("minute_string");
			int startDateTimeCol   = cursor.getColumnIndex("start_date_time");
			int resultCurrentCol   = cursor.getColumnIndex("result_current");
			int resultFullTimeCol  = cursor.getColumnIndex("result_full_time");
			int resultHalfTimeCol  = cursor.getColumnIndex("result_half_time");
			int resultExtraTimeCol = cursor.getColumnIndex("result_extra_time");
			int resultPenaltiesCol = cursor.getColumnIndex("result_penalties");
			int lastPeriodCol      = cursor.getColumnIndex("last_period");
			int statusCol          = cursor.getColumnIndex("status");
			int statusTypeCol      = cursor.getColumnIndex("status_type");
			int homeTeamCol        = cursor.getColumnIndex("home_team");
			int awayTeamCol        = cursor.getColumnIndex("away_team");
			
			match.setPlayround(cursor.getString(playroundCol));
			match.setCt(cursor.getInt(ctCol));
			match.setMinuteString(cursor.getString(minuteStringCol));
			match.setStartDateTime(new Date(cursor.getLong(startDateTimeCol)));
			match.setResultCurrent(cursor.getString(resultCurrentCol));
			match.setResultFullTime(cursor.getString(resultFullTimeCol));
			match.setResultHalfTime(cursor.getString(resultHalfTimeCol));
			match.setResultExtraTime(cursor.getString(resultExtraTimeCol));
			match.setResultPenalties(cursor.getString(resultPenaltiesCol));
			match.setLastPeriod(cursor.getString(lastPeriodCol));
			match.setStatus(cursor.getString(statusCol));
			match.setStatusType(cursor.getString(statusTypeCol));
			match.setHomeTeam(cursor.getString(homeTeamCol));
			match.setAwayTeam(cursor.getString(awayTeamCol));
		}
		cursor.close();
		
		return match;
	}
	
	
	/**
	 * Writes the header row of a match's details: the same score and status columns as a Match,
	 * plus logos, coaches and formations for both teams. Line-ups and events are written
	 * separately through their own insert methods.
	 */
	public void insertMatchDetails(MatchDetails match) {
		ContentValues values = new ContentValues();
		values.put("id",                     match.getId());
		values.put("ct",                     match.getCt());
		values.put("minute_string",          match.getMinuteString());
		values.put("start_date_time",        match.getStartDateTime().getTime());
		values.put("result_current",         match.getResultCurrent());
		values.put("result_full_time",       match.getResultFullTime());
		values.put("result_half_time",       match.getResultHalfTime());
		values.put("result_extra_time",      match.getResultExtraTime());
		values.put("result_penalties",       match.getResultPenalties());
		values.put("last_period",            match.getLastPeriod());
		values.put("status",                 match.getStatus());
		values.put("status_type",            match.getStatusType());
		values.put("home_team",              match.getHomeTeam());
		values.put("away_team",              match.getAwayTeam());
		values.put("logo_home_team",         match.getLogoHomeTeam());
		values.put("logo_away_team",         match.getLogoAwayTeam());
		values.put("coach_home_team",        match.getCoachHomeTeam());
		values.put("coach_away_team",        match.getCoachAwayTeam());
		values.put("formation_home_team",    match.getFormationHomeTeam());
		values.put("formation_away_team",    match.getFormationAwayTeam());
		
		mDatabase.insert("MatchDetails", null, values);
	}
	
	/**
	 * Builds a MatchDetails with its id set, fills the header fields from the MatchDetails row if
	 * one exists, and then attaches line-ups, goals, cards and substitutions found under the same
	 * match_id. The event lookups run even when no header row is found.
	 */
	public MatchDetails getMatchDetails(int id) {
		MatchDetails match = new MatchDetails();
		match.setId(id);
		
		// Only one row is expected here, so the column indexes are looked up inline for that
		// single row and not cached ahead of a loop.
		Cursor cursor = mDatabase.query("MatchDetails", null, "id = "+id, null, null, null, null);
		if(cursor.moveToFirst()) {
			match.setCt(cursor.getInt(cursor.getColumnIndex("ct")));
			match.setMinuteString(cursor.getString(cursor.getColumnIndex("minute_string")));
			match.setStartDateTime(new Date(cursor.getLong(cursor.getColumnIndex("start_date_time"))));
			match.setResultCurrent(cursor.getString(cursor.getColumnIndex("result_current")));
			match.setResultFullTime(cursor.getString(cursor.getColumnIndex("result_full_time")));
			match.setResultHalfTime(cursor.getString(cursor.getColumnIndex("result_half_time")));
			match.setResultExtraTime(cursor.getString(cursor.getColumnIndex("result_extra_time")));
			match.setResultPenalties(cursor.getString(cursor.getColumnIndex("result_penalties")));
			match.setLastPeriod(cursor.getString(cursor.getColumnIndex("last_period")));
			match.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			match.setStatusType(cursor.getString(cursor.getColumnIndex("status_type")));
			match.setHomeTeam(cursor.getString(cursor.getColumnIndex("home_team")));
			match.setAwayTeam(cursor.getString(cursor.getColumnIndex("away_team")));
			match.setLogoHomeTeam(cursor.getString(cursor.getColumnIndex("logo_home_team")));
			match.setLogoAwayTeam(cursor.getString(cursor.getColumnIndex("logo_away_team")));
			match.setCoachHomeTeam(cursor.getString(cursor.getColumnIndex("coach_home_team")));
			match.setCoachAwayTeam(cursor.getString(cursor.getColumnIndex("coach_away_team")));
			match.setFormationHomeTeam(cursor.getString(cursor.getColumnIndex("formation_home_team")));
			match.setFormationAwayTeam(cursor.getString(cursor.getColumnIndex("formation_away_team")));
		}
		cursor.close();
		
		// The four helpers each run their own query and close their own cursor, so they can run
		// after the header cursor is closed. Events are handed to addMatchEvent in the order
		// goals, then cards, then substitutions.
		addLineUps(match);
		addGoals(match);
		addCards(match);
		addSubstitutions(match);
		
		return match;
	}
	
	/**
	 * Adds one LineUp per LineUp row for this match. The match id is copied from the MatchDetails
	 * object and not read from the row.
	 */
	private void addLineUps(MatchDetails match) {
		Cursor cursor = mDatabase.query("LineUp", null, "match_id = "+match.getId(), null, null, null, null);
		if(cursor.moveToFirst()) {
			int homeTeamPlayerCol = cursor.getColumnIndex("home_team_player");
			int rankingCol        = cursor.getColumnIndex("ranking");
			int activeCol         = cursor.getColumnIndex("active");
			int shirtNumberCol    = cursor.getColumnIndex("shirt_number");
			int positionCol       = cursor.getColumnIndex("position");
			int nameCol           = cursor.getColumnIndex("name");
			
			do {
				LineUp lineUp = new LineUp();
				lineUp.setMatchId(match.getId());
				// The integer flag is stored as 1 or 0 by insertLineUps, and any non-zero value
				// reads back as true.
				lineUp.setHomeTeamPlayer(cursor.getInt(homeTeamPlayerCol) != 0);
				lineUp.setRanking(cursor.getInt(rankingCol));
				lineUp.setActive(cursor.getInt(activeCol) != 0);
				lineUp.setShirtNumber(cursor.getInt(shirtNumberCol));
				lineUp.setPosition(cursor.getString(positionCol));
				lineUp.setName(cursor.getString(nameCol));
				
				match.addLineUp(lineUp);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Adds one Goal event per Goals row for this match; rows come back in whatever order the query
	 * returns them, because no ORDER BY is given.
	 */
	private void addGoals(MatchDetails match) {
		Cursor cursor = mDatabase.query("Goals", null, "match_id = "+match.getId(), null, null, null, null);
		if(cursor.moveToFirst()) {
			int homeTeamEventCol = cursor.getColumnIndex("home_team_event");
			int minuteCol        = cursor.getColumnIndex("minute");
			int periodCol        = cursor.getColumnIndex("period");
			int typeCol          = cursor.getColumnIndex("type");
			int playerCol        = cursor.getColumnIndex("player");
			
			do {
				Goal goal = new Goal();
				goal.setMatchId(match.getId());
				goal.setHomeTeamEvent(cursor.getInt(homeTeamEventCol) != 0);
				goal.setMinute(cursor.getInt(minuteCol));
				goal.setPeriod(cursor.getString(periodCol));
				goal.setType(cursor.getString(typeCol));
				goal.setPlayer(cursor.getString(playerCol));
				
				match.addMatchEvent(goal);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Adds one Card event per Cards row. Cards have no period column, unlike goals.
	 */
	private void addCards(MatchDetails match) {
		Cursor cursor = mDatabase.query("Cards", null, "match_id = "+match.getId(), null, null, null, null);
		if(cursor.moveToFirst()) {
			int homeTeamEventCol = cursor.getColumnIndex("home_team_event");
			int minuteCol        = cursor.getColumnIndex("minute");
			int typeCol          = cursor.getColumnIndex("type");
			int playerCol        = cursor.getColumnIndex("player");
			
			do {
				Card card = new Card();
				card.setMatchId(match.getId());
				card.setHomeTeamEvent(cursor.getInt(homeTeamEventCol) != 0);
				card.setMinute(cursor.getInt(minuteCol));
				card.setType(cursor.getString(typeCol));
				card.setPlayer(cursor.getString(playerCol));
				
				match.addMatchEvent(card);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	/**
	 * Adds one Substitution event per row, keeping both the incoming and the outgoing player name.
	 */
	private void addSubstitutions(MatchDetails match) {
		Cursor cursor = mDatabase.query("Substitutions", null, "match_id = "+match.getId(), null, null, null, null);
		if(cursor.moveToFirst()) {
			int homeTeamEventCol = cursor.getColumnIndex("home_team_event");
			int minuteCol        = cursor.getColumnIndex("minute");
			int playerInCol      = cursor.getColumnIndex("player_in");
			int playerOutCol     = cursor.getColumnIndex("player_out");
			
			do {
				Substitution sub = new Substitution();
				sub.setMatchId(match.getId());
				sub.setHomeTeamEvent(cursor.getInt(homeTeamEventCol) != 0);
				sub.setMinute(cursor.getInt(minuteCol));
				sub.setPlayerIn(cursor.getString(playerInCol));
				sub.setPlayerOut(cursor.getString(playerOutCol));
				
				match.addMatchEvent(sub);
			} while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	
	/**
	 * Deletes every goal of one match so that insertGoals can store a fresh list without
	 * duplicating earlier rows.
	 */
	public void deleteGoalsForMatch(int matchId) {
		mDatabase.delete("Goals", "match_id = '"+matchId+"'", null);
	}
	
	/**
	 * Stores all goals in one transaction. Each goal carries its own match id, so a single call
	 * can mix goals from different matches.
	 */
	public void insertGoals(List<Goal> goals) {
		try {
			mDatabase.beginTransaction();
			
			for(Goal goal : goals) {
				ContentValues values = new ContentValues();
				values.put("match_id",        goal.getMatchId());
				// SQLite has no boolean type here, so the flag becomes 1 or 0 and addGoals turns
				// it back with != 0.
				values.put("home_team_event", goal.isHomeTeamEvent() ? 1 : 0);
				values.put("type",            goal.getType());
				values.put("period",          goal.getPeriod());
				values.put("minute",          goal.getMinute());
				values.put("player",          goal.getPlayer());
				
				mDatabase.insert("Goals", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	
	/**
	 * Deletes every card of one match; call it before insertCards to replace that match's cards
	 * rather than add to them.
	 */
	public void deleteCardsForMatch(int matchId) {
		mDatabase.delete("Cards", "match_id = '"+matchId+"'", null);
	}
	
	/**
	 * Stores all cards in one transaction, which is rolled back in full if an SQLException escapes
	 * the loop.
	 */
	public void insertCards(List<Card> cards) {
		try {
			mDatabase.beginTransaction();
			
			for(Card card : cards) {
				ContentValues values = new ContentValues();
				values.put("match_id",        card.getMatchId());
				values.put("home_team_event", card.isHomeTeamEvent() ? 1 : 0);
				values.put("type",            card.getType());
				values.put("minute",          card.getMinute());
				values.put("player",          card.getPlayer());
				
				mDatabase.insert("Cards", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	
	/**
	 * Deletes the whole line-up of one match, for both teams.
	 */
	public void deleteLineUpsForMatch(int matchId) {
		mDatabase.delete("LineUp", "match_id = '"+matchId+"'", null);
	}
	
	/**
	 * Stores all line-up entries in one transaction. The two flags, for home-team player and
	 * active, are written as 1 or 0.
	 */
	public void insertLineUps(List<LineUp> lineUps) {
		try {
			mDatabase.beginTransaction();
			
			for(LineUp lineUp : lineUps) {
				ContentValues values = new ContentValues();
				values.put("match_id",         lineUp.getMatchId());
				values.put("home_team_player", lineUp.isHomeTeamPlayer() ? 1 : 0);
				values.put("ranking",          lineUp.getRanking());
				values.put("active",           lineUp.isActive() ? 1 : 0);
				values.put("shirt_number",     lineUp.getShirtNumber());
				values.put("position",         lineUp.getPosition());
				values.put("name",             lineUp.getName());
				
				mDatabase.insert("LineUp", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	
	/**
	 * Deletes every substitution of one match ahead of a fresh insertSubstitutions.
	 */
	public void deleteSubstitutionsForMatch(int matchId) {
		mDatabase.delete("Substitutions", "match_id = '"+matchId+"'", null);
	}
	
	/**
	 * Stores all substitutions in one transaction, with one row per player swap.
	 */
	public void insertSubstitutions(List<Substitution> subs) {
		try {
			mDatabase.beginTransaction();
			
			for(Substitution sub : subs) {
				ContentValues values = new ContentValues();
				values.put("match_id",        sub.getMatchId());
				values.put("home_team_event", sub.isHomeTeamEvent() ? 1 : 0);
				values.put("minute",          sub.getMinute());
				values.put("player_in",       sub.getPlayerIn());
				values.put("player_out",      sub.getPlayerOut());
				
				mDatabase.insert("Substitutions", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	
	/**
	 * Stores the playround list in one transaction. The id is a String on the model, and the same
	 * string is what getMatchesForPlayround and getPlayround match on.
	 */
	public void insertPlayrounds(List<Playround> playrounds) {
		try {
			mDatabase.beginTransaction();
			
			for(Playround playround : playrounds) {
				ContentValues values = new ContentValues();
				values.put("id",             playround.getId());
				values.put("competition_id", playround.getCompetitionId());
				values.put("label",          playround.getLabel());
				values.put("ranking",        playround.getRanking());
				
				mDatabase.insert("Playrounds", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns all playrounds sorted by their ranking column ascending, or an empty list when none
	 * are stored.
	 */
	public List<Playround> getPlayrounds() {
		Cursor cursor = mDatabase.query("Playrounds", null, null, null, null, null, "ranking ASC");
		
		List<Playround> playrounds = new ArrayList<Playround>();
		if(cursor.moveToFirst()) {
			int idCol = cursor.getColumnIndex("id");
			int competitionIdCol = cursor.getColumnIndex("competition_id");
			int labelCol = cursor.getColumnIndex("label");
			int rankingCol = cursor.getColumnIndex("ranking");
			
			do {
				Playround playround = new Playround();
				playround.setId(cursor.getString(idCol));
				playround.setCompetitionId(cursor.getInt(competitionIdCol));
				playround.setLabel(cursor.getString(labelCol));
				playround.setRanking(cursor.getInt(rankingCol));
				
				playrounds.add(playround);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return playrounds;
	}
	
	/**
	 * Looks up a single playround by its string id, passed as a bound argument.
	 */
	public Playround getPlayround(String playroundId) {
		Cursor cursor = mDatabase.query("Playrounds", null, "id = ?", new String[] { String.valueOf(playroundId) }, null, null, null);
		
		// Stays null when no row matches, so callers have to handle a null return, unlike
		// getMatch, which always returns an object.
		Playround playround = null;
		if(cursor.moveToFirst()) {
			int idCol            = cursor.getColumnIndex("id");
			int competitionIdCol = cursor.getColumnIndex("competition_id");
			int labelCol         = cursor.getColumnIndex("label");
			int rankingCol       = cursor.getColumnIndex("ranking");
			
			playround = new Playround();
			playround.setId(cursor.getString(idCol));
			playround.setCompetitionId(cursor.getInt(competitionIdCol));
			playround.setLabel(cursor.getString(labelCol));
			playround.setRanking(cursor.getInt(rankingCol));
		}
		cursor.close();
		
		return playround;
	}
	
	public void deletePlayrounds() {
		mDatabase.delete("Playrounds", null, null);
	}
	
	
	/**
	 * Stores the teams in one transaction. The player list is flattened into a single text column
	 * because it has no table of its own here.
	 */
	public void insertTeams(List<Team> teams) {
		try {
			mDatabase.beginTransaction();
			
			for(Team team : teams) {
				// Players are stored as one "%%"-separated string
				String players = TextUtils.join("%%",  team.getPlayers());
				
				ContentValues values = new ContentValues();
				values.put("id",               team.getId());
				values.put("name",             team.getName());
				values.put("logo",             team.getLogo());
				values.put("website",          team.getWebsite());
				values.put("address",          team.getAddress());
				values.put("zipcode",          team.getZipcode());
				values.put("city",             team.getCity());
				values.put("stadium",          team.getStadium());
				values.put("stadium_capacity", team.getStadiumCapacity());
				// The joined player string goes into one column; for example, the players A and B
				// are stored as "A%%B".
				values.put("players",          players);
				
				mDatabase.insert("Teams", null, values);
			}
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns all teams sorted by name without regard to case, so "ajax" and "Ajax" sort together,
	 * and turns each stored player string back into a list.
	 */
	public List<Team> getTeams() {
		// COLLATE NOCASE makes the name ordering ignore ASCII letter case.
		Cursor cursor = mDatabase.query("Teams", null, null, null, null, null, "name COLLATE NOCASE ASC");
		
		List<Team> teams = new ArrayList<Team>();
		if(cursor.moveToFirst()) {
			int idCol               = cursor.getColumnIndex("id");
			int nameCol             = cursor.getColumnIndex("name");
			int logoCol             = cursor.getColumnIndex("logo");
			int websiteCol          = cursor.getColumnIndex("website");
			int addressCol          = cursor.getColumnIndex("address");
			int zipcodeCol          = cursor.getColumnIndex("zipcode");
			int cityCol             = cursor.getColumnIndex("city");
			int stadiumCol          = cursor.getColumnIndex("stadium");
			int stadiumCapacityCol  = cursor.getColumnIndex("stadium_capacity");
			int playersCol          = cursor.getColumnIndex("players");
			
			do {
				// This holds the "%%"-joined text written by insertTeams.
				String players = cursor.getString(playersCol);
				// TextUtils.split takes a regular expression; "%%" has no special meaning there,
				// so "A%%B" splits into A and B. A player name that itself contains "%%" would
				// come back as two names.
				String[] split = TextUtils.split(players, "%%");
				// Arrays.asList returns a fixed-size list backed by the array, so adding to or
				// removing from the team's player list later throws an exception.
				List<String> playerList = Arrays.asList(split);
				
				Team team = new Team();
				team.setId(cursor.getInt(idCol));
				team.setName(cursor.getString(nameCol));
				team.setLogo(cursor.getString(logoCol));
				team.setWebsite(cursor.getString(websiteCol));
				team.setAddress(cursor.getString(addressCol));
				team.setZipcode(cursor.getString(zipcodeCol));
				team.setCity(cursor.getString(cityCol));
				team.setStadium(cursor.getString(stadiumCol));
				team.setStadiumCapacity(cursor.getInt(stadiumCapacityCol));
				team.setPlayers(playerList);
				
				teams.add(team);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return teams;
	}
	
	public void deleteTeams() {
		mDatabase.delete("Teams", null, null);
	}
	
	
	/**
	 * Returns the watched matches that still exist in Matches, in the order the join yields them,
	 * because no ORDER BY is given.
	 */
	public List<Match> getWatchlist() {
		// rawQuery is used because the join in QUERY_WATCHLIST cannot be expressed with query() on
		// a single table; the null argument means the SQL has no placeholders.
		Cursor cursor = mDatabase.rawQuery(QUERY_WATCHLIST, null);
		
		List<Match> matches = new ArrayList<Match>();
		// The m.* projection gives the Matches column names, so looking them up by plain names
		// such as "id" resolves to the Matches columns.
		if(cursor.moveToFirst()) {
			int idCol                = cursor.getColumnIndex("id");
			int playroundCol         = cursor.getColumnIndex("playround");
			int startDateTimeCol     = cursor.getColumnIndex("start_date_time");
			int resultCurrentCol     = cursor.getColumnIndex("result_current");
			int resultFullTimeCol    = cursor.getColumnIndex("result_full_time");
			int resultHalfTimeCol    = cursor.getColumnIndex("result_half_time");
			int resultExtraTimeCol   = cursor.getColumnIndex("result_extra_time");
			int resultPenaltiesCol   = cursor.getColumnIndex("result_penalties");
			int lastPeriodCol        = cursor.getColumnIndex("last_period");
			int statusCol            = cursor.getColumnIndex("status");
			int statusTypeCol        = cursor.getColumnIndex("status_type");
			int homeTeamCol          = cursor.getColumnIndex("home_team");
			int awayTeamCol          = cursor.getColumnIndex("away_team");
			
			do {
				Match match = new Match();
				match.setId(cursor.getInt(idCol));
				match.setPlayround(cursor.getString(playroundCol));
				match.setStartDateTime(new Date(cursor.getLong(startDateTimeCol)));
				match.setResultCurrent(cursor.getString(resultCurrentCol));
				match.setResultFullTime(cursor.getString(resultFullTimeCol));
				match.setResultHalfTime(cursor.getString(resultHalfTimeCol));
				match.setResultExtraTime(cursor.getString(resultExtraTimeCol));
				match.setResultPenalties(cursor.getString(resultPenaltiesCol));
				match.setLastPeriod(cursor.getString(lastPeriodCol));
				match.setStatus(cursor.getString(statusCol));
				match.setStatusType(cursor.getString(statusTypeCol));
				match.setHomeTeam(cursor.getString(homeTeamCol));
				match.setAwayTeam(cursor.getString(awayTeamCol));
				
				matches.add(match);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return matches;
	}
	
	/**
	 * Records a match as watched by storing only its id; the match data itself is read from
	 * Matches by the join in getWatchlist.
	 */
	public void addToWatchlist(Match match) {
		try {
			mDatabase.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("id", match.getId());
			mDatabase.insert("Watchlist", null, values);
			
			mDatabase.setTransactionSuccessful();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	/**
	 * Deletes the Watchlist rows with this match's id; the row in Matches is left in place.
	 */
	public void removeFromWatchlist(Match match) {
		mDatabase.delete("Watchlist", "id = "+match.getId(), null);
	}
	
	/**
	 * Removes every watched entry without touching the Matches table.
	 */
	public void clearWatchlist() {
		mDatabase.delete("Watchlist", null, null);
	}
	
	
	/**
	 * Stores a serialized queue under a namespace and a numeric id. The namespace and the id
	 * together form the lookup key used by the other three queue methods.
	 */
	public void insertPersistedQueue(String namespace, int queueId, String queueData) {
		ContentValues values = new ContentValues();
		values.put("namespace", namespace);
		values.put("queue_id",  queueId);
		values.put("queue_data", queueData);
		// The table's UNIQUE (namespace, queue_id) key with ON CONFLICT REPLACE makes storing a
		// queue again under the same key replace the older row.
		mDatabase.insert("PersistentQueue",  null, values);
	}
	
	/**
	 * Removes one stored queue. The namespace is bound as an argument while the int id is joined
	 * into the selection text.
	 */
	public void deletePersistedQueue(String namespace, int queueId) {
		mDatabase.delete("PersistentQueue", "namespace = ? AND queue_id = "+queueId, new String[] { String.valueOf(namespace) });
	}
	
	/**
	 * Returns the stored text for one namespace and queue id.
	 */
	public String getPersistedQueue(String namespace, int queueId) {
		String result = null;
		
		Cursor c = mDatabase.query("PersistentQueue", null, "namespace = ? AND queue_id = "+queueId, new String[] { String.valueOf(namespace) }, null, null, null);
		if(c.moveToFirst()) {
			// The UNIQUE key allows at most one row for this namespace and queue_id. The result
			// is null when no row matches.
			result = c.getString(c.getColumnIndex("queue_data"));
		}
		c.close();
		
		return result;
	}
	
	/**
	 * Collects every queue stored under one namespace into a SparseArray keyed by queue_id, so the
	 * ids 3 and 7 map to their own data strings. The array is empty when the namespace has nothing
	 * stored.
	 */
	public SparseArray<String> getAllPersistedQueues(String namespace) {
		Cursor cursor = mDatabase.query("PersistentQueue", null, "namespace = ?", new String[] { String.valueOf(namespace) }, null, null, null);
		
		// SparseArray maps int keys to values without boxing them into Integer objects, which
		// suits the int queue ids.
		SparseArray<String> result = new SparseArray<String>();
		if(cursor.moveToFirst()) {
			int queueIdCol = cursor.getColumnIndex("queue_id");
			int queueDataCol = cursor.getColumnIndex("queue_data");
			
			do {
				int queueId = cursor.getInt(queueIdCol);
				String queueData = cursor.getString(queueDataCol);
				// The UNIQUE key gives each queue_id in this namespace one row, so no entry is
				// overwritten.
				result.put(queueId, queueData);
			} while(cursor.moveToNext());
		}
		cursor.close();
		
		return result;
	}
}

/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its schema from the
 * DatabaseContract constants. On first open onCreate builds every table; on a version increase
 * onUpgrade drops all known tables and rebuilds them, so every cached row is discarded rather than
 * migrated. getInstance lazily builds one shared helper, while the public constructor can still
 * make separate helpers. Every column is NOT NULL, so an insert that leaves out any value fails
 * with a constraint error.
 */
package com.evverel.voetbalapp.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseContract.CardColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.GoalColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.LineUpColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.MatchColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.MatchDetailsColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.NewsItemsColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.PersistentQueueColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.PlayroundColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.RankingColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.SubstitutionColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.Tables;
import com.evverel.voetbalapp.lib.database.DatabaseContract.TeamColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.TopscorersColumns;
import com.evverel.voetbalapp.lib.database.DatabaseContract.WatchlistColumns;

/**
 * Extends SQLiteOpenHelper, which opens the file lazily and calls onCreate or onUpgrade by
 * comparing the stored schema version with DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Release-labelled schema version numbers; only the last one is wired into DATABASE_VERSION.
	 */
	private static final int VERSION_1_4_1 = 1;
	private static final int VERSION_2_0_0 = 2;
	private static final int VERSION_2_0_1 = 14;
	private static final int VERSION_2_1_0 = 24;
	private static final int VERSION_2_2_0 = 27;
	private static final int VERSION_2_3_0 = 28;
	private static final int VERSION_2_4_0 = 31;
	/**
	 * File name inside the app's private database directory; changing it would start an empty
	 * database and leave the old file behind.
	 */
	private static final String DATABASE_NAME = "eredivisieinfo.db";
	/**
	 * Raising this value makes the next open run onUpgrade, which wipes and recreates all tables.
	 */
	private static final int DATABASE_VERSION = VERSION_2_4_0;
	/**
	 * Filled in on the first getInstance call and reused after that.
	 */
	public static DatabaseHelper mInstance;

	public DatabaseHelper(Context context) {
		// The null cursor factory makes queries return the platform's default cursor type.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling at once cannot both see null and build two helpers.
	 */
	public static synchronized DatabaseHelper getInstance() {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new DatabaseHelper(BaseApplication.getContext());
		}
		return mInstance;
	}

	/**
	 * Run by SQLiteOpenHelper only when the file has no schema yet, inside a transaction it
	 * manages, so a failing CREATE rolls back the whole schema. No foreign keys exist, so the
	 * order of these calls does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableNewsItems(db);
		createTableRanking(db);
		createTableTopscorers(db);
		createTableMatches(db);
		createTableMatchDetails(db);
		createTableGoals(db);
		createTableCards(db);
		createTableLineUp(db);
		createTableSubstitutions(db);
		createTablePlayrounds(db);
		createTableTeams(db);
		createTableWatchlist(db);
		createTablePersistentQueue(db);
	}

	/**
	 * Both version arguments are ignored: a jump from 1 to 31 and one from 28 to 31 do the same
	 * full wipe. A lower DATABASE_VERSION does not come here; SQLiteOpenHelper's default
	 * onDowngrade throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWSITEMS);
		// Dropped even though onCreate never creates it; IF EXISTS turns this into a no-op when
		// the table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.RELATED_NEWSITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.RANKING);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TOPSCORERS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.MATCHES);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.MATCH_DETAILS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.GOALS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CARDS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.LINEUP);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.SUBSTITUTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYROUNDS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAMS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.WATCHLIST);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.PERSISTENT_QUEUE);

		// Rebuilding through onCreate keeps fresh installs and upgraded installs on the same
		// schema; the drops above must come first because most create methods use plain CREATE
		// TABLE, which fails if the table still exists.
		onCreate(db);
	}

	private void createTableNewsItems(SQLiteDatabase db) {

		// AUTOINCREMENT means _ID values are never reused, even after rows are deleted. With
		// UNIQUE link ON CONFLICT REPLACE, inserting an item whose link is already stored deletes
		// the old row and inserts the new one under a new _ID, so saving the same article twice
		// leaves one row.
		String sql = "CREATE TABLE " + Tables.NEWSITEMS + " (" + BaseColumns._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + NewsItemsColumns.TITLE + " TEXT NOT NULL,"
				+ NewsItemsColumns.SOURCE + " TEXT NOT NULL," + NewsItemsColumns.LINK + " TEXT NOT NULL," + NewsItemsColumns.DESCRIPTION
				+ " TEXT NOT NULL," + NewsItemsColumns.FULL_TEXT + " TEXT NOT NULL," + NewsItemsColumns.IMAGE_URL + " TEXT NOT NULL,"
				+ NewsItemsColumns.PUBLISHED + " INTEGER NOT NULL," + "UNIQUE (" + NewsItemsColumns.LINK + ") ON CONFLICT REPLACE)";

		db.execSQL(sql);

	}

	private void createTableRanking(SQLiteDatabase db) {

		// Unlike the news table, no unique constraint is declared, so inserting the same team
		// twice gives two ranking rows.
		String sql = "CREATE TABLE " + Tables.RANKING + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ RankingColumns.POSITION + " INTEGER NOT NULL," + RankingColumns.TEAM + " TEXT NOT NULL," + RankingColumns.POINTS
				+ " INTEGER NOT NULL," + RankingColumns.SALDO + " INTEGER NOT NULL," + RankingColumns.RESULT + " TEXT NOT NULL,"
				+ RankingColumns.TOTAL_PLAYED + " INTEGER NOT NULL," + RankingColumns.TOTAL_WINS + " INTEGER NOT NULL," + RankingColumns.TOTAL_DRAWS
				+ " INTEGER NOT NULL," + RankingColumns.TOTAL_LOSSES + " INTEGER NOT NULL," + RankingColumns.TOTAL_GOALS_FOR + " INTEGER NOT NULL,"
				+ RankingColumns.TOTAL_GOALS_AGAINST + " INTEGER NOT NULL," + RankingColumns.HOME_PLAYED + " INTEGER NOT NULL," + RankingColumns.HOME_WINS
				+ " INTEGER NOT NULL," + RankingColumns.HOME_DRAWS + " INTEGER NOT NULL," + RankingColumns.HOME_LOSSES + " INTEGER NOT NULL,"
				+ RankingColumns.HOME_GOALS_FOR + " INTEGER NOT NULL," + RankingColumns.HOME_GOALS_AGAINST + " INTEGER NOT NULL," + RankingColumns.AWAY_PLAYED
				+ " INTEGER NOT NULL," + RankingColumns.AWAY_WINS + " INTEGER NOT NULL," + RankingColumns.AWAY_DRAWS + " INTEGER NOT NULL,"
				+ RankingColumns.AWAY_LOSSES + " INTEGER NOT NULL," + RankingColumns.AWAY_GOALS_FOR + " INTEGER NOT NULL," + RankingColumns.AWAY_GOALS_AGAINST
				+ " INTEGER NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableTopscorers(SQLiteDatabase db) {

		// Has no unique key, so duplicate scorer rows are kept side by side.
		String sql = "CREATE TABLE " + Tables.TOPSCORERS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TopscorersColumns.POSITION + " INTEGER NOT NULL," + TopscorersColumns.NAME + " TEXT NOT NULL," + TopscorersColumns.TEAM + " TEXT NOT NULL,"
				+ TopscorersColumns.GOALS + " INTEGER NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableMatches(SQLiteDatabase db) {

		// Matches are not unique on ID here, unlike in MatchDetails, so the same match can be
		// stored several times, for example under different playrounds.
		String sql = "CREATE TABLE " + Tables.MATCHES + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MatchColumns.PLAYROUND
				+ " TEXT NOT NULL," + MatchColumns.ID + " INTEGER NOT NULL," + MatchColumns.CT + " INTEGER NOT NULL," + MatchColumns.MINUTE_STRING
				+ " TEXT NOT NULL," + MatchColumns.START_DATE_TIME + " TEXT NOT NULL," + MatchColumns.RESULT_CURRENT + " TEXT NOT NULL,"
				+ MatchColumns.RESULT_FULL_TIME + " TEXT NOT NULL," + MatchColumns.RESULT_HALF_TIME + " TEXT NOT NULL," + MatchColumns.RESULT_EXTRA_TIME
				+ " TEXT NOT NULL," + MatchColumns.RESULT_PENALTIES + " TEXT NOT NULL," + MatchColumns.LAST_PERIOD + " TEXT NOT NULL,"
				+ MatchColumns.STATUS + " TEXT NOT NULL," + MatchColumns.STATUS_TYPE + " TEXT NOT NULL," + MatchColumns.HOME_TEAM + " TEXT NOT NULL,"
				+ MatchColumns.AWAY_TEAM + " TEXT NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableMatchDetails(SQLiteDatabase db) {

		// UNIQUE ID with replace-on-conflict keeps one details row per match: saving match 42
		// twice leaves only the second version, under a new _ID.
		String sql = "CREATE TABLE " + Tables.MATCH_DETAILS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MatchDetailsColumns.ID
				+ " INTEGER NOT NULL," + MatchDetailsColumns.CT + " INTEGER NOT NULL," + MatchDetailsColumns.MINUTE_STRING + " TEXT NOT NULL,"
				+ MatchDetailsColumns.START_DATE_TIME + " TEXT NOT NULL," + MatchDetailsColumns.RESULT_CURRENT + " TEXT NOT NULL,"
				+ MatchDetailsColumns.RESULT_FULL_TIME + " TEXT NOT NULL," + MatchDetailsColumns.RESULT_HALF_TIME + " TEXT NOT NULL,"
				+ MatchDetailsColumns.RESULT_EXTRA_TIME + " TEXT NOT NULL," + MatchDetailsColumns.RESULT_PENALTIES + " TEXT NOT NULL,"
				+ MatchDetailsColumns.LAST_PERIOD + " TEXT NOT NULL," + MatchDetailsColumns.STATUS + " TEXT NOT NULL," + MatchDetailsColumns.STATUS_TYPE
				+ " TEXT NOT NULL," + MatchDetailsColumns.HOME_TEAM + " TEXT NOT NULL," + MatchDetailsColumns.AWAY_TEAM + " TEXT NOT NULL,"
				+ MatchDetailsColumns.LOGO_HOME_TEAM + " TEXT NOT NULL," + MatchDetailsColumns.LOGO_AWAY_TEAM + " TEXT NOT NULL," + MatchDetailsColumns.COACH_HOME_TEAM
				+ " TEXT NOT NULL," + MatchDetailsColumns.COACH_AWAY_TEAM + " TEXT NOT NULL," + MatchDetailsColumns.FORMATION_HOME_TEAM + " TEXT NOT NULL,"
				+ MatchDetailsColumns.FORMATION_AWAY_TEAM + " TEXT NOT NULL," + "UNIQUE (" + MatchDetailsColumns.ID + ") ON CONFLICT REPLACE)";

		db.execSQL(sql);

	}

	private void createTableGoals(SQLiteDatabase db) {

		// Goals are linked to a match only by the MATCH_ID value; with no foreign key, deleting a
		// match leaves its goals in place.
		String sql = "CREATE TABLE " + Tables.GOALS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + GoalColumns.MATCH_ID + " INTEGER NOT NULL,"
				+ GoalColumns.HOME_TEAM_EVENT + " INTEGER NOT NULL," + GoalColumns.TYPE + " TEXT NOT NULL," + GoalColumns.PERIOD + " TEXT NOT NULL,"
				+ GoalColumns.MINUTE + " INTEGER NOT NULL," + GoalColumns.PLAYER + " TEXT NOT NULL)";

		db.execSQL(sql);
	}

	private void createTableCards(SQLiteDatabase db) {

		// Same layout as goals without the period column; there is no uniqueness, so re-saving the
		// same events adds copies.
		String sql = "CREATE TABLE " + Tables.CARDS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CardColumns.MATCH_ID + " INTEGER NOT NULL,"
				+ CardColumns.HOME_TEAM_EVENT + " INTEGER NOT NULL," + CardColumns.TYPE + " TEXT NOT NULL," + CardColumns.MINUTE + " INTEGER NOT NULL,"
				+ CardColumns.PLAYER + " TEXT NOT NULL)";

		db.execSQL(sql);
	}

	private void createTableLineUp(SQLiteDatabase db) {

		// POSITION is TEXT while RANKING, ACTIVE and SHIRT_NUMBER are INTEGER columns.
		String sql = "CREATE TABLE " + Tables.LINEUP + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + LineUpColumns.MATCH_ID + " INTEGER NOT NULL,"
				+ LineUpColumns.HOME_TEAM_PLAYER + " INTEGER NOT NULL," + LineUpColumns.RANKING + " INTEGER NOT NULL," + LineUpColumns.ACTIVE + " INTEGER NOT NULL,"
				+ LineUpColumns.SHIRT_NUMBER + " INTEGER NOT NULL," + LineUpColumns.POSITION + " TEXT NOT NULL," + LineUpColumns.NAME + " TEXT NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableSubstitutions(SQLiteDatabase db) {

		// One row per substitution, holding both the outgoing and the incoming player's name.
		String sql = "CREATE TABLE " + Tables.SUBSTITUTIONS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SubstitutionColumns.MATCH_ID + " INTEGER NOT NULL," + SubstitutionColumns.HOME_TEAM_EVENT + " INTEGER NOT NULL," + SubstitutionColumns.MINUTE
				+ " INTEGER NOT NULL," + SubstitutionColumns.PLAYER_OUT + " TEXT NOT NULL," + SubstitutionColumns.PLAYER_IN + " TEXT NOT NULL)";

		db.execSQL(sql);

	}

	private void createTablePlayrounds(SQLiteDatabase db) {

		// Uses IF NOT EXISTS, unlike most tables here, so calling it when the table is already
		// present does nothing instead of failing.
		String sql = "CREATE TABLE IF NOT EXISTS " + Tables.PLAYROUNDS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PlayroundColumns.ID + " TEXT NOT NULL," + PlayroundColumns.COMPETITION_ID + " INTEGER NOT NULL,"
				+ PlayroundColumns.LABEL + " TEXT NOT NULL," + PlayroundColumns.RANKING + " INTEGER NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableTeams(SQLiteDatabase db) {

		// Also uses IF NOT EXISTS; STADIUM_CAPACITY is the only numeric column besides the two
		// IDs.
		String sql = "CREATE TABLE IF NOT EXISTS " + Tables.TEAMS + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TeamColumns.ID + " INTEGER NOT NULL," + TeamColumns.NAME + " TEXT NOT NULL,"
				+ TeamColumns.LOGO + " TEXT NOT NULL," +TeamColumns.WEBSITE + " TEXT NOT NULL,"+TeamColumns.ADDRESS + " TEXT NOT NULL,"
				+TeamColumns.ZIPCODE + " TEXT NOT NULL,"+ TeamColumns.CITY + " TEXT NOT NULL,"+ TeamColumns.STADIUM + " TEXT NOT NULL,"
				+ TeamColumns.STADIUM_CAPACITY + " INTEGER NOT NULL," + TeamColumns.PLAYERS + " TEXT NOT NULL)";

		db.execSQL(sql);

	}

	private void createTableWatchlist(SQLiteDatabase db) {

		// There is no unique constraint on the match id, so adding the same match twice stores two
		// rows.
		String sql = "CREATE TABLE " + Tables.WATCHLIST + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ WatchlistColumns.MATCH_ID + " INTEGER NOT NULL)";

		db.execSQL(sql);

	}

	private void createTablePersistentQueue(SQLiteDatabase db) {

		// The composite UNIQUE key means each namespace can hold each queue id once: writing
		// namespace "a" with id 3 twice leaves one row holding the second data.
		String sql = "CREATE TABLE " + Tables.PERSISTENT_QUEUE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PersistentQueueColumns.NAMESPACE + " TEXT NOT NULL," + PersistentQueueColumns.QUEUE_ID + " INTEGER NOT NULL,"
				+ PersistentQueueColumns.QUEUE_DATA + " TEXT NOT NULL," + "UNIQUE (" + PersistentQueueColumns.NAMESPACE + ","
				+ PersistentQueueColumns.QUEUE_ID + ") ON CONFLICT REPLACE)";

		db.execSQL(sql);

	}

}

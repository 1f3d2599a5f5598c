/*
 * Holds the table and column names of the app's SQLite schema as string constants, so that
 * DatabaseHelper and any query code spell them the same way. Each column group extends
 * BaseColumns, which adds the standard _ID and _COUNT names, and DatabaseHelper uses _ID as every
 * table's autoincrement primary key. Shared column sets are layered through interface inheritance:
 * the match list and match details tables both build on BaseMatchColumns, and goals, cards and
 * substitutions all build on MatchEventColumns. Renaming a constant's value renames the column in
 * the schema, so existing databases only pick it up after a version bump recreates the tables.
 */
package com.evverel.voetbalapp.lib.database;

import android.provider.BaseColumns;

/**
 * Serves only as a namespace for the nested interfaces; it has no state or methods.
 */
public class DatabaseContract {

	/**
	 * Table names as used in CREATE and DROP statements; the names are not quoted, so they must
	 * stay valid bare SQL identifiers.
	 */
	public interface Tables {
		public static final String NEWSITEMS = "NewsItems";
		/**
		 * DatabaseHelper drops this table on upgrade but has no create method for it, so on a
		 * fresh install it does not exist.
		 */
		public static final String RELATED_NEWSITEMS = "RelatedNewsItems";
		public static final String RANKING = "Ranking";
		public static final String TOPSCORERS = "Topscorers";
		public static final String MATCHES = "Matches";
		public static final String MATCH_DETAILS = "MatchDetails";
		public static final String GOALS = "Goals";
		public static final String CARDS = "Cards";
		public static final String LINEUP = "LineUp";
		public static final String SUBSTITUTIONS = "Substitutions";
		public static final String PLAYROUNDS = "Playrounds";
		public static final String TEAMS = "Teams";
		public static final String WATCHLIST = "Watchlist";
		/**
		 * Backs a keyed store of text entries grouped by namespace, as shown by its unique pair of
		 * namespace and queue_id.
		 */
		public static final String PERSISTENT_QUEUE = "PersistentQueue";
	}

	/**
	 * The schema makes LINK unique with replace-on-conflict, so a news item is identified by its
	 * link rather than by _ID.
	 */
	public interface NewsItemsColumns extends BaseColumns {

		public static final String TITLE = "title";
		public static final String SOURCE = "source";
		public static final String LINK = "link";
		public static final String DESCRIPTION = "description";
		public static final String FULL_TEXT = "full_text";
		/**
		 * The constant is named for a URL but the column itself is called "image" and is stored as
		 * TEXT.
		 */
		public static final String IMAGE_URL = "image";
		/**
		 * Stored as an INTEGER column, unlike the match start time, which is TEXT.
		 */
		public static final String PUBLISHED = "published";
	}

	/**
	 * Every ranking column is created NOT NULL, so a row must supply the total, home and away
	 * figures all at once.
	 */
	public interface RankingColumns extends BaseColumns {

		public static final String POSITION = "position";
		public static final String TEAM = "team";
		public static final String POINTS = "points";
		/**
		 * RESULT is stored as TEXT while SALDO next to it is an INTEGER.
		 */
		public static final String RESULT = "result";
		public static final String SALDO = "saldo";
		public static final String TOTAL_PLAYED = "total_played";
		public static final String TOTAL_WINS = "total_wins";
		public static final String TOTAL_DRAWS = "total_draws";
		public static final String TOTAL_LOSSES = "total_losses";
		public static final String TOTAL_GOALS_FOR = "total_goals_for";
		public static final String TOTAL_GOALS_AGAINST = "total_goals_against";
		public static final String HOME_PLAYED = "home_played";
		public static final String HOME_WINS = "home_wins";
		public static final String HOME_DRAWS = "home_draws";
		public static final String HOME_LOSSES = "home_losses";
		public static final String HOME_GOALS_FOR = "home_goals_for";
		public static final String HOME_GOALS_AGAINST = "home_goals_against";
		public static final String AWAY_PLAYED = "away_played";
		public static final String AWAY_WINS = "away_wins";
		public static final String AWAY_DRAWS = "away_draws";
		public static final String AWAY_LOSSES = "away_losses";
		public static final String AWAY_GOALS_FOR = "away_goals_for";
		public static final String AWAY_GOALS_AGAINST = "away_goals_against";
	}

	/**
	 * No uniqueness is declared on position or name, so the same scorer can appear in several
	 * rows.
	 */
	public interface TopscorersColumns extends BaseColumns {
		public static final String POSITION = "position";
		public static final String NAME = "name";
		public static final String TEAM = "team";
		public static final String GOALS = "goals";
	}

	/**
	 * ID is the match identifier from the data itself and is distinct from the _ID primary key
	 * inherited from BaseColumns.
	 */
	public interface BaseMatchColumns extends BaseColumns {

		public static final String ID = "id";
		/**
		 * Stored as an INTEGER NOT NULL in both match tables.
		 */
		public static final String CT = "ct";
		public static final String MINUTE_STRING = "minute_string";
		public static final String START_DATE_TIME = "start_date_time";
		public static final String RESULT_CURRENT = "result_current";
		public static final String RESULT_FULL_TIME = "result_full_time";
		public static final String RESULT_HALF_TIME = "result_half_time";
		public static final String RESULT_EXTRA_TIME = "result_extra_time";
		public static final String RESULT_PENALTIES = "result_penalties";
		public static final String LAST_PERIOD = "last_period";
		public static final String STATUS = "status";
		public static final String STATUS_TYPE = "status_type";
		public static final String HOME_TEAM = "home_team";
		public static final String AWAY_TEAM = "away_team";
	}

	/**
	 * Match list rows add the playround they belong to, stored as TEXT.
	 */
	public interface MatchColumns extends BaseMatchColumns {
		public static final String PLAYROUND = "playround";
	}

	/**
	 * Adds per-team logo, coach and formation columns; in this table ID is unique, so storing the
	 * same match again replaces the earlier row.
	 */
	public interface MatchDetailsColumns extends BaseMatchColumns {
		public static final String LOGO_HOME_TEAM = "logo_home_team";
		public static final String LOGO_AWAY_TEAM = "logo_away_team";
		public static final String COACH_HOME_TEAM = "coach_home_team";
		public static final String COACH_AWAY_TEAM = "coach_away_team";
		public static final String FORMATION_HOME_TEAM = "formation_home_team";
		public static final String FORMATION_AWAY_TEAM = "formation_away_team";
	}

	/**
	 * Common columns of per-match events; MATCH_ID holds the same value as BaseMatchColumns.ID,
	 * and HOME_TEAM_EVENT is stored as an INTEGER to tell the two sides apart.
	 */
	public interface MatchEventColumns extends BaseColumns {
		public static final String MATCH_ID = "match_id";
		public static final String HOME_TEAM_EVENT = "home_team_event";
		public static final String MINUTE = "minute";
	}

	/**
	 * TYPE and PLAYER are declared here and again in GoalColumns, with the same column names but
	 * as separate constants.
	 */
	public interface CardColumns extends MatchEventColumns {
		public static final String TYPE = "type";
		public static final String PLAYER = "player";
	}

	public interface GoalColumns extends MatchEventColumns {
		public static final String TYPE = "type";
		public static final String PERIOD = "period";
		public static final String PLAYER = "player";
	}

	/**
	 * A substitution records both players in one row, with no single PLAYER column.
	 */
	public interface SubstitutionColumns extends MatchEventColumns {
		public static final String PLAYER_OUT = "player_out";
		public static final String PLAYER_IN = "player_in";
	}

	/**
	 * Does not extend MatchEventColumns, so MATCH_ID is declared again here with the same column
	 * name.
	 */
	public interface LineUpColumns extends BaseColumns {
		public static final String MATCH_ID = "match_id";
		public static final String HOME_TEAM_PLAYER = "home_team_player";
		public static final String POSITION = "position";
		public static final String RANKING = "ranking";
		public static final String ACTIVE = "active";
		public static final String SHIRT_NUMBER = "shirt_number";
		public static final String NAME = "name";
	}

	/**
	 * ID is stored as TEXT here, while the match and team ID columns are INTEGER.
	 */
	public interface PlayroundColumns extends BaseColumns {
		public static final String ID = "id";
		public static final String LABEL = "label";
		public static final String RANKING = "ranking";
		public static final String COMPETITION_ID = "competition_id";
	}

	/**
	 * The constant is MATCH_ID but the column it names is "id".
	 */
	public interface WatchlistColumns extends BaseColumns {
		public static final String MATCH_ID = "id";
	}

	/**
	 * NAMESPACE together with QUEUE_ID forms the table's unique key.
	 */
	public interface PersistentQueueColumns extends BaseColumns {
		public static final String NAMESPACE = "namespace";
		public static final String QUEUE_ID = "queue_id";
		public static final String QUEUE_DATA = "queue_data";
	}

	/**
	 * PLAYERS is a single TEXT column, so all of a team's players live in one value.
	 */
	public interface TeamColumns extends BaseColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String LOGO = "logo";
		public static final String WEBSITE = "website";
		public static final String ADDRESS = "address";
		public static final String ZIPCODE = "zipcode";
		public static final String CITY = "city";
		public static final String STADIUM = "stadium";
		public static final String STADIUM_CAPACITY = "stadium_capacity";
		public static final String PLAYERS = "players";
	}
}

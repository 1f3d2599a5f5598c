/*
 * Fetches the full details of one match of the main competition and stores them: the match row
 * first, then goals, cards, line-ups and substitutions for both teams. handleIntent builds the URL
 * from the application's main competition and the match id extra and issues a GET. The response
 * handler parses the JSON and, for each event kind, deletes the match's existing rows before
 * inserting the new list, so repeated runs replace rows rather than duplicate them. Outcomes go
 * back to the caller through the BaseIntentService send methods.
 */
package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.Card;
import com.evverel.voetbalapp.lib.model.Goal;
import com.evverel.voetbalapp.lib.model.LineUp;
import com.evverel.voetbalapp.lib.model.MatchDetails;
import com.evverel.voetbalapp.lib.model.Substitution;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchDetailsService extends BaseIntentService {
	/**
	 * Intent extra holding the match id; when it is absent, 0 is used and requested like any other
	 * id.
	 */
	public static final String PARAM_MATCH_ID = "match_id";
	
	public MatchDetailsService() {
		super("MatchDetailsService");
	}

	/**
	 * Both ids go into the path, competition first: competition 5 and match 120 give
	 * .../competition/5/match-details/120.
	 */
	private String getUrl(int competitionId, int matchId) {
		return "http://webservice.example/competition/" + competitionId + "/match-details/" + matchId;
	}

	@Override
	protected void handleIntent(Intent intent) {
		MyHttpClient httpClient = new MyHttpClient();
		HttpRequestParams params = new HttpRequestParams();

		// Build url
		int matchId = intent.getIntExtra(PARAM_MATCH_ID, 0);
		// Uses whatever main competition the application object holds, which
		// ApplicationDataService sets from main_competition_id.
		String url = getUrl(BaseApplication.getContext().getMainCompetition(), matchId);

		// Do request
		httpClient.get(url, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				try {
					DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance();
					JSONObject jsonObject = new JSONObject(responseBody);
					JSONArray jsonArrayTemp;

					// Add match details to database
					MatchDetails matchDetails = new MatchDetails();
					
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The start time arrives as a wall-clock string plus a separate zone name;
					// setting the zone on the formatter first makes parse read the string in that
					// zone and yield an absolute Date.
					df.setTimeZone(TimeZone.getTimeZone(jsonObject.getJSONObject("start_date_time").getString("timezone")));
					// A string that does not match yyyy-MM-dd HH:mm:ss throws ParseException,
					// which lands in the catch below as RESULT_EXCEPTION before anything is
					// stored.
					Date startDateTime = df.parse(jsonObject.getJSONObject("start_date_time").getString("date"));
					
					// The id from the response body, not the requested matchId, keys every row
					// written below.
					matchDetails.setId(jsonObject.getInt("id"));
					matchDetails.setCt(jsonObject.getInt("ct"));
					matchDetails.setMinuteString(jsonObject.getString("minute_string"));
					matchDetails.setStartDateTime(startDateTime);
					matchDetails.setResultCurrent(jsonObject.getString("result_current"));
					matchDetails.setResultFullTime(jsonObject.getString("result_full_time"));
					matchDetails.setResultHalfTime(jsonObject.getString("result_half_time"));
					matchDetails.setResultExtraTime(jsonObject.getString("result_extra_time"));
					matchDetails.setResultPenalties(jsonObject.getString("result_penalties"));
					matchDetails.setLastPeriod(jsonObject.getString("last_period"));
					matchDetails.setStatus(jsonObject.getString("status"));
					matchDetails.setStatusType(jsonObject.getString("status_type"));
					// Team names and logos come from the nested home_team and away_team objects,
					// while coaches and formations are top-level fields.
					matchDetails.setHomeTeam(jsonObject.getJSONObject("home_team").getString("name"));
					matchDetails.setAwayTeam(jsonObject.getJSONObject("away_team").getString("name"));
					matchDetails.setLogoHomeTeam(jsonObject.getJSONObject("home_team").getString("logo"));
					matchDetails.setLogoAwayTeam(jsonObject.getJSONObject("away_team").getString("logo"));
					matchDetails.setCoachHomeTeam(jsonObject.getString("home_team_coach"));
					matchDetails.setCoachAwayTeam(jsonObject.getString("away_team_coach"));
					matchDetails.setFormationHomeTeam(jsonObject.getString("home_team_formation"));
					matchDetails.setFormationAwayTeam(jsonObject.getString("away_team_formation"));

					// Inserted before the event lists; if a later array is missing, the match row
					// and any lists already written stay, while the remaining kinds keep their old
					// rows.
					databaseAdapter.insertMatchDetails(matchDetails);
					
					// Add goals to database
					List<Goal> goals = new ArrayList<Goal>();
					jsonArrayTemp = jsonObject.getJSONArray("home_team_goals");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Goal goal = new Goal();

						JSONObject jsonGoalData = jsonArrayTemp.getJSONObject(i);
						goal.setMatchId(matchDetails.getId());
						// Home and away arrays feed one list, told apart only by this flag.
						goal.setHomeTeamEvent(true);
						goal.setType(jsonGoalData.getString("type"));
						goal.setPeriod(jsonGoalData.getString("period"));
						goal.setMinute(jsonGoalData.getInt("minute"));
						goal.setPlayer(jsonGoalData.getString("player"));
						
						goals.add(goal);
					}
					jsonArrayTemp = jsonObject.getJSONArray("away_team_goals");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Goal goal = new Goal();

						JSONObject jsonGoalData = jsonArrayTemp.getJSONObject(i);
						goal.setMatchId(matchDetails.getId());
						goal.setHomeTeamEvent(false);
						goal.setType(jsonGoalData.getString("type"));
						goal.setPeriod(jsonGoalData.getString("period"));
						goal.setMinute(jsonGoalData.getInt("minute"));
						goal.setPlayer(jsonGoalData.getString("player"));
						
						goals.add(goal);
					}
					// Delete all goals for match
					databaseAdapter.deleteGoalsForMatch(matchDetails.getId());
					// Deleting first makes events dropped by the server disappear; an empty array
					// leaves the match with no goals.
					databaseAdapter.insertGoals(goals);
					
					// Add cards to database
					List<Card> cards = new ArrayList<Card>();
					jsonArrayTemp = jsonObject.getJSONArray("home_team_cards");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Card card = new Card();

						JSONObject jsonCardData = jsonArrayTemp.getJSONObject(i);
						card.setMatchId(matchDetails.getId());
						// Cards follow the goal pattern but have no period field.
						card.setHomeTeamEvent(true);
						card.setType(jsonCardData.getString("type"));
						card.setMinute(jsonCardData.getInt("minute"));
						card.setPlayer(jsonCardData.getString("player"));
						
						cards.add(card);
					}
					jsonArrayTemp = jsonObject.getJSONArray("away_team_cards");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Card card = new Card();

						JSONObject jsonCardData = jsonArrayTemp.getJSONObject(i);
						card.setMatchId(matchDetails.getId());
						card.setHomeTeamEvent(false);
						card.setType(jsonCardData.getString("type"));
						card.setMinute(jsonCardData.getInt("minute"));
						card.setPlayer(jsonCardData.getString("player"));
						
						cards.add(card);
					}
					// Delete all cards for match
					databaseAdapter.deleteCardsForMatch(matchDetails.getId());
					databaseAdapter.insertCards(cards);
					
					// Add line ups to database
					List<LineUp> lineUps = new ArrayList<LineUp>();
					jsonArrayTemp = jsonObject.getJSONArray("home_team_line_up");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						LineUp lineUp = new LineUp();
						
						JSONObject jsonLineUpData = jsonArrayTemp.getJSONObject(i);
						lineUp.setMatchId(matchDetails.getId());
						lineUp.setHomeTeamPlayer(true);
						// Ranking is the index within its own side's array, so home and away both
						// start at 0; the fourth home player gets ranking 3.
						lineUp.setRanking(i);
						// Only the integer 1 marks a player active; 0 or any other number gives
						// false.
						lineUp.setActive(jsonLineUpData.getInt("active") == 1);
						lineUp.setShirtNumber(jsonLineUpData.getInt("shirt"));
						lineUp.setPosition(jsonLineUpData.getString("position"));
						lineUp.setName(jsonLineUpData.getString("player"));
						
						lineUps.add(lineUp);
					}
					jsonArrayTemp = jsonObject.getJSONArray("away_team_line_up");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						LineUp lineUp = new LineUp();
						
						JSONObject jsonLineUpData = jsonArrayTemp.getJSONObject(i);
						lineUp.setMatchId(matchDetails.getId());
						lineUp.setHomeTeamPlayer(false);
						lineUp.setRanking(i);
						lineUp.setActive(jsonLineUpData.getInt("active") == 1);
						lineUp.setShirtNumber(jsonLineUpData.getInt("shirt"));
						lineUp.setPosition(jsonLineUpData.getString("position"));
						lineUp.setName(jsonLineUpData.getString("player"));
						
						lineUps.add(lineUp);
					}
					// Delete all line ups for match
					databaseAdapter.deleteLineUpsForMatch(matchDetails.getId());
					databaseAdapter.insertLineUps(lineUps);

					// Add substitutions to database
					List<Substitution> substitutions = new ArrayList<Substitution>();
					// Substitutions carry the player coming in and the player going out, but no
					// period.
					jsonArrayTemp = jsonObject.getJSONArray("home_team_substitutions");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Substitution substitution = new Substitution();

						JSONObject jsonSubstitutionData = jsonArrayTemp.getJSONObject(i);
						substitution.setMatchId(matchDetails.getId());
						substitution.setHomeTeamEvent(true);
						substitution.setMinute(jsonSubstitutionData.getInt("minute"));
						substitution.setPlayerIn(jsonSubstitutionData.getString("player_in"));
						substitution.setPlayerOut(jsonSubstitutionData.getString("player_out"));
						
						substitutions.add(substitution);
					}
					jsonArrayTemp = jsonObject.getJSONArray("away_team_substitutions");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						Substitution substitution = new Substitution();
						
						JSONObject jsonSubstitutionData = jsonArrayTemp.getJSONObject(i);
						substitution.setMatchId(matchDetails.getId());
						substitution.setHomeTeamEvent(false);
						substitution.setMinute(jsonSubstitutionData.getInt("minute"));
						substitution.setPlayerIn(jsonSubstitutionData.getString("player_in"));
						substitution.setPlayerOut(jsonSubstitutionData.getString("player_out"));
						
						substitutions.add(substitution);
					}
					// Delete all substitutions for match
					databaseAdapter.deleteSubstitutionsForMatch(matchDetails.getId());
					databaseAdapter.insertSubstitutions(substitutions);
					
					// Reached only when every array and field above parsed and every store
					// returned.
					sendSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from parsing or storing ends up here, so the caller sees
					// RESULT_EXCEPTION with the thrown object.
					sendException(e);
				}
			}

			@Override
			public void onFailure(String responseBody) {
				// The response body becomes the failure message for the caller.
				sendFailure(responseBody);
			}

			@Override
			public void onException(Throwable throwable) {
				// Request errors take the same exception channel as parse errors.
				sendException(throwable);
			}
		});
	}
}

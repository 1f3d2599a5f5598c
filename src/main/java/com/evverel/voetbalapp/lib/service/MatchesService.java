package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.Match;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to retrieve and parse a list of matches for a given playround
 */
public class MatchesService extends BaseIntentService {

	/**
	 * Name of the playround to get the matches for
	 */
	public static final String PARAM_PLAYROUND = "playround";

	/**
	 * Competition id to get the matches for
	 */
	public static final String PARAM_COMPETITION = "competition";

	/**
	 * Create the service with name MatchesService
	 */
	public MatchesService() {
		super("MatchesService");
	}

	/**
	 * @param competitionId
	 *            id of the competition
	 * @param playround
	 *            name of the playround
	 * @return total webservice url
	 */
	private String getUrl(int competitionId, String playround) {
		// Only spaces are percent-encoded; every other character of the playround goes into the
		// path unchanged. Example: competition 3 and "Round 2" give
		// ".../competition/3/matches/playround/Round%202".
		return "http://football-data.example/competition/" + competitionId + "/matches/playround/" + playround.replaceAll(" ", "%20");
	}

	/*
	 * (non-Javadoc)
	 * @see com.evverel.voetbalapp.lib.service.BaseIntentService#handleIntent(android.content.Intent)
	 */
	@Override
	protected void handleIntent(Intent intent) {
		// Package http request information
		MyHttpClient httpClient = new MyHttpClient();
		HttpRequestParams params = new HttpRequestParams();
		// A missing extra becomes an empty string, so getUrl and the delete below never receive
		// null.
		final String playround = intent.getStringExtra(PARAM_PLAYROUND) != null ? intent.getStringExtra(PARAM_PLAYROUND) : "";
		final int competition = intent.getIntExtra(PARAM_COMPETITION, BaseApplication.getContext().getMainCompetition());

		// Get the url for the current competition
		String url = getUrl(competition, playround);

		// Do http request
		httpClient.get(url, params, new HttpResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				try {
					// Remove the old matches for this playround
					DatabaseAdapter adapter = DatabaseAdapter.getInstance();

					// Parse json response
					JSONArray json = new JSONArray(responseString);
					// Deletion runs after malformed JSON would have failed, but a row error partway
					// still leaves this playround with only the matches inserted before it.
					adapter.deleteMatchesForPlayround(playround);
					for (int i = 0; i < json.length(); i++) {
						// Get single match item
						Match match = new Match();
						JSONObject jsonMatchItem = (JSONObject) json.get(i);

						// Get date time
						DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Each item carries its own timezone id; an unrecognised id makes TimeZone
						// fall back to GMT instead of failing.
						sdf.setTimeZone(TimeZone.getTimeZone(jsonMatchItem.getJSONObject("start_date_time").getString("timezone")));
						// The text is read as wall-clock time in that zone, so 20:45:00 in a zone
						// at UTC+2 is stored as 18:45 UTC.
						Date startDateTime = sdf.parse(jsonMatchItem.getJSONObject("start_date_time").getString("date"));

						// Store these in the model
						match.setId(jsonMatchItem.getInt("id"));
						// The stored playround comes from the response's round name, not the
						// requested name used for the delete above.
						match.setPlayround(jsonMatchItem.getJSONObject("round").getString("name"));
						match.setStartDateTime(startDateTime);
						match.setCt(jsonMatchItem.getInt("ct"));
						match.setMinuteString(jsonMatchItem.getString("minute_string"));
						match.setResultCurrent(jsonMatchItem.getString("result_current"));
						match.setResultFullTime(jsonMatchItem.getString("result_full_time"));
						match.setResultHalfTime(jsonMatchItem.getString("result_half_time"));
						match.setResultExtraTime(jsonMatchItem.getString("result_extra_time"));
						match.setResultPenalties(jsonMatchItem.getString("result_penalties"));
						match.setLastPeriod(jsonMatchItem.getString("last_period"));
						match.setStatus(jsonMatchItem.getString("status"));
						match.setStatusType(jsonMatchItem.getString("status_type"));
						match.setHomeTeam(jsonMatchItem.getJSONObject("home_team").getString("name"));
						match.setAwayTeam(jsonMatchItem.getJSONObject("away_team").getString("name"));

						// Add model to the database
						adapter.insertMatch(match);
					}

					// Send success to the given broadcast receiver
					MatchesService.this.sendSuccess();
				} catch (Exception e) {
					// Malformed JSON, a missing key, a non-object element or an unparsable date
					// all end here, and no success is sent.
					e.printStackTrace();
					MatchesService.this.sendException(e);
				}
			}

			// On HTTP failure or exception nothing is deleted, so the stored matches stay as they
			// were.
			@Override
			public void onFailure(String errorString) {
				MatchesService.this.sendFailure(errorString);
			}

			@Override
			public void onException(Throwable exception) {
				MatchesService.this.sendException(exception);
			}
		});
	}
}

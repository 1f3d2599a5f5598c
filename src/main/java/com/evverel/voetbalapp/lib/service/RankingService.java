package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.Ranking;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to update the ranking table
 */
public class RankingService extends BaseIntentService {

	/**
	 * Create the service with name RankingService
	 */
	public RankingService() {
		super("RankingService");
	}

	/**
	 * @param competitionId
	 *            the id of the competition
	 * @return total webservice url
	 */
	private String getUrl(int competitionId) {
		return "http://football-data.example/competition/" + competitionId + "/ranking";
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

		// This service always uses the main competition and reads no extras from the intent.
		String url = getUrl(BaseApplication.getContext().getMainCompetition());

		// Do http request
		httpClient.get(url, params, new HttpResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				try {
					// Remove the current ranking table
					DatabaseAdapter adapter = DatabaseAdapter.getInstance();

					// Parse json response
					JSONArray json = new JSONArray(responseString);
					// The table is cleared once the JSON has parsed, so a row error partway leaves
					// only the rows inserted before it, and an empty array leaves the table empty.
					adapter.deleteRanking();
					for (int i = 0; i < json.length(); i++) {
						// Get a single row
						Ranking ranking = new Ranking();
						// A non-object element throws ClassCastException, which is caught below
						// like any JSON error.
						JSONObject jsonRankingItem = (JSONObject) json.get(i);

						// Add all values to the model object
						ranking.setPosition(jsonRankingItem.getInt("position"));
						ranking.setTeam(jsonRankingItem.getJSONObject("team").getString("name"));
						ranking.setTotalPoints(jsonRankingItem.getInt("points"));
						ranking.setTotalSaldo(jsonRankingItem.getInt("saldo"));
						ranking.setResult(jsonRankingItem.getString("result"));
						ranking.setTotalPlayed(jsonRankingItem.getInt("total_played"));
						ranking.setTotalWins(jsonRankingItem.getInt("total_wins"));
						ranking.setTotalDraws(jsonRankingItem.getInt("total_draws"));
						ranking.setTotalLosses(jsonRankingItem.getInt("total_losses"));
						ranking.setTotalGoalsFor(jsonRankingItem.getInt("total_goals_for"));
						ranking.setTotalGoalsAgainst(jsonRankingItem.getInt("total_goals_against"));
						ranking.setHomePlayed(jsonRankingItem.getInt("home_played"));
						ranking.setHomeWins(jsonRankingItem.getInt("home_wins"));
						ranking.setHomeDraws(jsonRankingItem.getInt("home_draws"));
						ranking.setHomeLosses(jsonRankingItem.getInt("home_losses"));
						ranking.setHomeGoalsFor(jsonRankingItem.getInt("home_goals_for"));
						ranking.setHomeGoalsAgainst(jsonRankingItem.getInt("home_goals_against"));
						ranking.setAwayPlayed(jsonRankingItem.getInt("away_played"));
						ranking.setAwayWins(jsonRankingItem.getInt("away_wins"));
						ranking.setAwayDraws(jsonRankingItem.getInt("away_draws"));
						ranking.setAwayLosses(jsonRankingItem.getInt("away_losses"));
						ranking.setAwayGoalsFor(jsonRankingItem.getInt("away_goals_for"));
						ranking.setAwayGoalsAgainst(jsonRankingItem.getInt("away_goals_against"));

						// Add the new row to the database
						adapter.insertRanking(ranking);
					}

					// Send broadcast with success
					RankingService.this.sendSuccess();
				} catch (Exception e) {
					// sendSuccess is only reached when every row parsed; otherwise the exception
					// is sent instead.
					e.printStackTrace();
					RankingService.this.sendException(e);
				}
			}

			// On failure or exception the existing ranking stays in place, since deletion only
			// happens inside onSuccess.
			@Override
			public void onFailure(String errorString) {
				RankingService.this.sendFailure(errorString);
			}

			@Override
			public void onException(Throwable exception) {
				RankingService.this.sendException(exception);
			}
		});
	}
}

package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.Topscorer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service to retrieve list of topscorers
 */
public class TopscorersService extends BaseIntentService {

	/**
	 * Number of topscorers to retrieve
	 */
	public static final String PARAM_COUNT = "count";

	/**
	 * Creates the topscorers webservice
	 */
	public TopscorersService() {
		super("TopscorersService");
	}

	/**
	 * @param competitionId
	 *            the id of the competition
	 * @param limit
	 *            maximum number of topscorers
	 * @return total webservice url
	 */
	private String getUrl(int competitionId, int limit) {
		// Example: competition 3 and limit 20 give ".../competition/3/topscorers/limit/20".
		return "http://football-data.example/competition/" + competitionId + "/topscorers/limit/" + limit;
	}

	/*
	 * (non-Javadoc)
	 * @see com.evverel.voetbalapp.lib.service.BaseIntentService#handleIntent(android.content.Intent)
	 */
	@Override
	protected void handleIntent(Intent intent) {
		// A missing count extra gives 20; the limit goes into the URL path rather than the request
		// params.
		int limit = intent.getIntExtra(PARAM_COUNT, 20);

		// Package http request information
		MyHttpClient httpClient = new MyHttpClient();
		HttpRequestParams params = new HttpRequestParams();

		// Get the url for the webservice request
		String url = getUrl(BaseApplication.getContext().getMainCompetition(), limit);

		// get topscorers and store in the database
		httpClient.get(url, params, new HttpResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				try {
					DatabaseAdapter adapter = DatabaseAdapter.getInstance();
					// Rows are collected, and the table is cleared and filled in one go at the end,
					// so a parse error leaves the stored topscorers as they were.
					List<Topscorer> list = new ArrayList<Topscorer>();

					JSONArray json = new JSONArray(responseString);
					for (int i = 0; i < json.length(); i++) {
						// Get a single row
						Topscorer topscorer = new Topscorer();
						JSONObject jsonTopscorersItem = (JSONObject) json.get(i);

						// Add all values to the model object
						topscorer.setPosition(jsonTopscorersItem.getInt("position"));
						topscorer.setName(jsonTopscorersItem.getString("name"));
						topscorer.setTeam(jsonTopscorersItem.getJSONObject("team").getString("name"));
						topscorer.setGoals(jsonTopscorersItem.getInt("goals"));
						
						// Add the object to the list
						list.add(topscorer);
					}

					// Replace the stored topscorers with the new ones
					adapter.deleteTopscorers();
					adapter.insertTopscorers(list);

					// Send broadcast with success
					TopscorersService.this.sendSuccess();
				} catch (Exception e) {
					// Any JSON or cast error ends here before deleteTopscorers, so nothing is
					// changed.
					e.printStackTrace();
					TopscorersService.this.sendException(e);
				}
			}

			// An HTTP failure or exception leaves the stored topscorers untouched.
			@Override
			public void onFailure(String errorString) {
				TopscorersService.this.sendFailure(errorString);
			}

			@Override
			public void onException(Throwable exception) {
				TopscorersService.this.sendException(exception);
			}
		});
	}
}

/*
 * Downloads the application-wide data set, then replaces the stored playrounds and teams,
 * prefetches team logos and sets the main competition, current playround and ads network on the
 * application object. handleIntent issues the GET request, and the response handler parses the
 * body and reports the outcome through the BaseIntentService send methods, which reach the result
 * receiver captured from the starting intent.
 */
package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.Playround;
import com.evverel.voetbalapp.lib.model.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationDataService extends BaseIntentService {
	public ApplicationDataService() {
		super("ApplicationDataService");
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		MyHttpClient httpClient = new MyHttpClient();
		HttpRequestParams params = new HttpRequestParams();

		// Build url
		String url = "http://webservice.example/application-data/" + BaseApplication.getConfig().getWebserviceApplicationName();
		
		// Do request
		httpClient.get(url, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					JSONArray jsonArrayTemp;

					DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance();

					// Add playrounds to database
					List<Playround> playrounds = new ArrayList<Playround>();
					jsonArrayTemp = jsonObject.getJSONArray("playrounds");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						JSONObject jsonPlayroundData = jsonArrayTemp.getJSONObject(i);
						
						Playround playround = new Playround();
						playround.setId(jsonPlayroundData.getString("id"));
						playround.setCompetitionId(jsonPlayroundData.getInt("competition_id"));
						playround.setLabel(jsonPlayroundData.getString("label"));
						// Ranking records the position in the response array, so the server's
						// order survives storage: the third playround gets ranking 2.
						playround.setRanking(i);
						playrounds.add(playround);
					}
					// Delete all playrounds
					databaseAdapter.deletePlayrounds();
					// Delete then insert replaces the whole table; if a later step throws, for
					// example because "teams" is missing, the playrounds have already been
					// replaced while the teams and the application values keep their old contents.
					databaseAdapter.insertPlayrounds(playrounds);
					
					// Add teams to database
					List<Team> teams = new ArrayList<Team>();
					jsonArrayTemp = jsonObject.getJSONArray("teams");
					for (int i = 0; i < jsonArrayTemp.length(); ++i) {
						JSONObject jsonTeamData = jsonArrayTemp.getJSONObject(i);
						
						ArrayList<String> players = new ArrayList<String>();
						JSONArray jsonArrayPlayers = jsonTeamData.getJSONArray("players");
						for (int j = 0; j < jsonArrayPlayers.length(); ++j) {
							players.add(jsonArrayPlayers.getString(j));
						}
						
						Team team = new Team();
						team.setId(jsonTeamData.getInt("id"));
						team.setName(jsonTeamData.getString("name"));
						team.setLogo(jsonTeamData.getString("logo"));
						team.setWebsite(jsonTeamData.getString("website"));
						team.setAddress(jsonTeamData.getString("address"));
						team.setZipcode(jsonTeamData.getString("zipcode"));
						team.setCity(jsonTeamData.getString("city"));
						team.setStadium(jsonTeamData.getString("stadium"));
						team.setStadiumCapacity(jsonTeamData.getInt("stadium_capacity"));
						team.setPlayers(players);
						teams.add(team);
						
						// Prefetch team logo so it is cached in memory and on disk
						if (team.hasLogo()) {
							// The load has no listener and its result is ignored; it only fills
							// the memory and disk caches so later displays of the logo find it
							// there.
							DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
							ImageLoader.getInstance().loadImage(team.getLogoUrl(), displayImageOptions, null);
						}
					}
					// Delete all teams
					databaseAdapter.deleteTeams();
					databaseAdapter.insertTeams(teams);
					
					// Read main competition id
					int mainCompetitionId = jsonObject.getInt("main_competition_id");
					
					// Read current playround
					String currentPlayround = jsonObject.getString("current_playround");
					
					// Read ads network
					String adsNetwork = jsonObject.getString("ads_network");
					
					// Set values in application
					BaseApplication.getContext().setMainCompetition(mainCompetitionId);
					// Main competition, current playround and ads network change only after both
					// tables have been written.
					BaseApplication.getContext().setCurrentPlayround(currentPlayround);
					BaseApplication.getContext().setAdsNetwork(adsNetwork);
					
					// Success is reported only after every step above has completed; any exception
					// in parsing or storing goes to the caller as RESULT_EXCEPTION instead.
					sendSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					sendException(e);
				}
			}

			@Override
			public void onFailure(String responseBody) {
				// A non-success response passes its body along as the failure message.
				sendFailure(responseBody);
			}

			@Override
			public void onException(Throwable throwable) {
				// Forwarded as a serialized exception object, the same channel the catch block
				// above uses.
				sendException(throwable);
			}
		});
	}
}

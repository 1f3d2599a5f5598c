package com.evverel.voetbalapp.lib.service;

import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.model.NewsItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service extending the BaseIntentService to retrieve news items
 */
public class NewsService extends BaseIntentService {

	/**
	 * Number of news items to retrieve
	 */
	public static final String PARAM_COUNT = "count";

	/**
	 * Create the service with name NewsService
	 */
	public NewsService() {
		super("NewsService");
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
		// The count extra defaults to 20 and is sent as the "limit" request parameter.
		params.put("limit", String.valueOf(intent.getIntExtra(PARAM_COUNT, 20)));

		// Get the url for the current application
		String url = "http://football-data.example/application/" + BaseApplication.getConfig().getWebserviceApplicationName() + "/news";

		// Do http request
		httpClient.get(url, params, new HttpResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				try {
					// Get the database adapter
					DatabaseAdapter adapter = DatabaseAdapter.getInstance();

					// Parse the json response
					JSONArray json = new JSONArray(responseString);
					// Nothing is deleted first, so each run adds items to those already stored.
					for (int i = 0; i < json.length(); i++) {
						// Get single news item
						NewsItem newsItem = new NewsItem();
						JSONObject jsonNewsItem = (JSONObject) json.get(i);

						// Parse date time
						DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Each item supplies its own timezone id; an unrecognised id falls back to
						// GMT.
						sdf.setTimeZone(TimeZone.getTimeZone(jsonNewsItem.getJSONObject("published").getString("timezone")));
						// The text is read as wall-clock time in that zone, so 09:30:00 at UTC+1
						// is stored as 08:30 UTC.
						Date published = sdf.parse(jsonNewsItem.getJSONObject("published").getString("date"));

						// Store all these values in the news item model
						newsItem.setTitle(jsonNewsItem.getString("title"));
						newsItem.setDescription(jsonNewsItem.getString("description"));
						newsItem.setFullText(jsonNewsItem.getString("full_text"));
						newsItem.setLink(jsonNewsItem.getString("link"));
						newsItem.setSource(jsonNewsItem.getString("source"));
						newsItem.setImageUrl(jsonNewsItem.getString("image_url"));
						newsItem.setPublished(published);

						// Store this new item
						adapter.insertNewsItem(newsItem);
					}

					// Send success to the given broadcast
					NewsService.this.sendSuccess();
				} catch (Exception e) {
					// Items inserted before a parse error stay stored; only the exception is
					// reported.
					e.printStackTrace();
					NewsService.this.sendException(e);
				}
			}

			// The failure and exception callbacks leave the database untouched.
			@Override
			public void onFailure(String errorString) {
				NewsService.this.sendFailure(errorString);
			}

			@Override
			public void onException(Throwable exception) {
				NewsService.this.sendException(exception);
			}
		});
	}
}

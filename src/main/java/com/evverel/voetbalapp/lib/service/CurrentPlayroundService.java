/*
 * Refreshes only the current playround from the application-data endpoint and reports no result to
 * any caller. Each response path hands the intent to
 * CurrentPlayroundBroadcastReceiver.completeWakefulIntent, so the wakeful start is finished
 * whether the request succeeds, fails or throws.
 */
package com.evverel.voetbalapp.lib.service;

import android.app.IntentService;
import android.content.Intent;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.http.HttpRequestParams;
import com.evverel.voetbalapp.lib.http.HttpResponseHandler;
import com.evverel.voetbalapp.lib.http.MyHttpClient;
import com.evverel.voetbalapp.lib.util.CurrentPlayroundBroadcastReceiver;

import org.json.JSONObject;

public class CurrentPlayroundService extends IntentService {
	public CurrentPlayroundService() {
		super("CurrentPlayroundService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		MyHttpClient httpClient = new MyHttpClient();
		HttpRequestParams params = new HttpRequestParams();

		// Build url
		String url = "http://webservice.example/application-data/" + BaseApplication.getConfig().getWebserviceApplicationName();
		
		// Do request
		httpClient.get(url, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseBody) {
				try {
					/** Store current playround */
					JSONObject jsonObject = new JSONObject(responseBody);
					// The rest of the response is ignored; a parse error leaves the previous
					// playround in place.
					String currentPlayround = jsonObject.getString("current_playround");
					BaseApplication.getContext().setCurrentPlayround(currentPlayround);
				} catch (Exception e) {
					// Parse errors are only logged; the wake is still completed below.
					e.printStackTrace();
				}
				
				// Must complete requested wake
				CurrentPlayroundBroadcastReceiver.completeWakefulIntent(intent);
			}

			@Override
			public void onFailure(String responseBody) {
				// Must complete requested wake
				CurrentPlayroundBroadcastReceiver.completeWakefulIntent(intent);
			}

			@Override
			public void onException(Throwable throwable) {
				// Only logged; nothing is reported to any caller.
				throwable.printStackTrace();

				// Must complete requested wake
				CurrentPlayroundBroadcastReceiver.completeWakefulIntent(intent);
			}
		});
	}
}

/*
 * Photo record holding an id and four URL strings read from JSON; delete sends a request to remove
 * it for a given user.
 */
package com.selnovia.colordatingnew;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.Serializable;

import org.json.JSONObject;

public class Photo implements Serializable {
	public Photo() {

	}

	public void delete(CurrentUser user) {
		MyLog.d("Deleting photo", "Ok");
		// The request goes to domain/users/{userId}/delete_photo?photo_id={id} as an async GET;
		// the empty handler ignores the reply and the method returns before it arrives.
		String urlString = Global.domain
			+ "/users/" + user.userId
			+ "/delete_photo?"
			+ "photo_id=" + id;

		MyLog.d("photo_id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(urlString, new JsonHttpResponseHandler() {
		});
	}

	public Photo(JSONObject object) {
		try {
			// optString yields an empty string for a missing key rather than null.
			id = object.optString("id");
			url = object.optString("url");
			small = object.optString("small");
			medium = object.optString("medium");
			large = object.optString("large");
		} catch (Exception e) {
		}
	}

	String id;
	String url;
	String small;
	String medium;
	String large;
}

/*
 * Keeps the signed-in user's profile and makes the backend calls for that user. Profile fields
 * live in memory. saveLocalProfile writes them to a private SharedPreferences file, and
 * loadLocalProfile reads them back; getCurrentUser runs the load for each new instance, so
 * separate instances share state only through that file. Most requests are asynchronous HTTP calls
 * under Global.domain with userId in the path, so userId must first be set by sign-in or account
 * creation through loadSignedInUser. Matches, likes and activities are cached in Realm: the cached
 * rows go to the callback at once, then the server list is merged in one transaction, stale rows
 * are deleted, and the callback fires again.
 */
package com.selnovia.colordatingnew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser extends User {

    /**
     * Own and sought gender and race selections. generateTraits sends myGender then myRace as id
     * strings, the seeking lists go out as filters through convertArrayList, and all four are
     * stored as JSON strings in preferences.
     */
    public ArrayList<Gender> myGender;
    public ArrayList<Gender> seekingGender;
    public ArrayList<Race> seekingRace;
    public ArrayList<Race> myRace;
    /**
     * Age bounds. loadLocalProfile falls back to them when no seeking ages are stored, and
     * createUserOnServer sends them as the starting seeking range of 18 to 99.
     */
    public static int MAX_AGE = 99;
    public static int MIN_AGE = 18;
    /**
     * Limits for the seek range. loadLocalProfile does not apply them and defaults maxSeekRange to
     * 0 when nothing is stored.
     */
    public static double MAX_SEEK_RANGE = 1000;
    public static double MIN_SEEK_RANGE = 25;

    /**
     * Used for SharedPreferences access, geocoding and rebuilding instances in syncDownProfile.
     * When it is null, loadLocalProfile reads nothing.
     */
    private Context context;

    public CurrentUser(Context c) {
        context = c;
    }

    /**
     * Every call builds a new instance filled from preferences. A change made on one instance
     * reaches another only after saveLocalProfile and a fresh load.
     */
    public static CurrentUser getCurrentUser(Context context) {
        CurrentUser user = new CurrentUser(context);
        user.loadLocalProfile();
        return user;
    }

    /**
     * Starts network location updates when permission is held, and otherwise asks for permission.
     * Each update stores the coordinates and a city, country label, saves them and syncs them to
     * the server. Any exception while setting up is swallowed, so the caller gets no signal that
     * it failed.
     */
    public void getLocation(Context context) {
        try {
            final CurrentUser currentUser = this;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // When neither permission is granted, both are requested and no updates start; the
            // user's answer arrives through the Activity's permission result, so a later call is
            // needed. The cast requires context to be an Activity; otherwise the outer catch
            // swallows the error.
            if (locationDenied(context) == true) {
                ActivityCompat.requestPermissions((Activity)context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        5);
            } else {
                // Updates come at most every 300000 ms (five minutes) and only after a move of at
                // least 100 metres.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 100f, new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                        currentUser.lat = location.getLatitude();
                        currentUser.lon = location.getLongitude();
                        // Reverse-geocodes to at most one address. An empty result makes get(0)
                        // throw, which is caught, so location keeps its old text while lat and lon
                        // are still updated.
                        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
                        try {
                            List<Address> address = geoCoder.getFromLocation(currentUser.lat, currentUser.lon, 1);
                            final String city = address.get(0).getLocality();
                            final String country = address.get(0).getCountryName();
                            // Builds text such as "Lyon, France". A null locality is concatenated
                            // as "null".
                            currentUser.location = city + ", " + country;
                            currentUser.saveLocalProfile();
                            currentUser.syncUpProfile();
                        } catch (Exception e) {
                        }

                        // Saving and syncing run here whether or not geocoding worked, so new
                        // coordinates reach preferences and the server even without a city; after
                        // a successful geocode they run a second time.
                        currentUser.saveLocalProfile();
                        currentUser.syncUpProfile();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * True only when both fine and coarse location are missing; holding either one counts as
     * allowed.
     */
    public boolean locationDenied(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * GETs register_task with the task name in the query string. The callback fires only when the
     * server answers with a JSON object, and nothing is reported on failure.
     */
    public void registerTask(String task, final com.selnovia.colordatingnew.Callback callback) {
        String urlString = Global.domain + "/users/" + userId + "/register_task?task=" + task;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                callback.onSuccess();
            }
        });
    }

    /**
     * Signs out by removing the session and profile keys from preferences and clearing the
     * in-memory ids.
     */
    public void logout() {
        SharedPreferences sharedPrefs = context.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("firstName");
        editor.remove("age");
        editor.remove("about");
        editor.remove("quote");
        editor.remove("accessToken");
        editor.remove("userId");
        editor.remove("photos");
        // Clearing these makes isLoggedIn false. saveLocalProfile then writes every field through
        // its own editor and commits, and only after that does this editor's commit remove the
        // listed keys. Keys not removed here, such as name, email and the seeking settings, stay
        // stored.
        accessToken = null;
        userId = null;
        saveLocalProfile();
        editor.commit();
    }

    /**
     * Asks the server to delete the account. Local preferences and Realm caches are left
     * untouched, and the callback fires only on a JSON-object success.
     */
    public void destroyAccount(final DestroyCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/destroy";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Does nothing unless userId is set. Sends the whole editable profile in one post. Numbers are
     * sent as strings, e.g. a maxSeekRange of 50 goes out as "50.0".
     */
    public void syncUpProfile() {
        if (isLoggedIn()) {
            String urlString = Global.domain + "/users/" + userId + "/update";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // about, quote and androidToken are left out when null. location, by contrast, goes
            // through String.valueOf, so a null location is sent as the text "null".
            if (about != null) {
                params.put("about", about);
            }
            if (quote != null) {
                params.put("quote", quote);
            }
            if (androidToken != null) {
                params.put("android_token", androidToken);
            }
            // A null seeking list becomes an empty list rather than being left out.
            params.put("seeking_gender", convertArrayList(seekingGender));
            params.put("seeking_race", convertArrayList(seekingRace));
            params.put("location_preference", locationPreference);
            params.put("seeking_age_min", String.valueOf(minSeekingAge));
            params.put("seeking_age_max", String.valueOf(maxSeekingAge));
            params.put("max_seek_range", String.valueOf(maxSeekRange));
            params.put("seeking_lat", String.valueOf(seekingLat));
            params.put("seeking_long", String.valueOf(seekingLon));
            params.put("lat", String.valueOf(lat));
            params.put("long", String.valueOf(lon));
            params.put("location", String.valueOf(location));
            params.put("traits", generateTraits());
            params.put("notification_settings", notificationSettings);
            // The empty handler ignores the server's reply.
            client.post(urlString, params, new JsonHttpResponseHandler() {
            });

            // Runs right after the request is queued, without waiting for the server, so the local
            // copy is saved even if the post fails.
            saveLocalProfile();
        }
    }

    /**
     * Delivers matches twice: first from the Realm cache, then after merging the server list into
     * Realm.
     */
    public void matches(final MatchesCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/matches";
        AsyncHttpClient client = new AsyncHttpClient();
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<Match> query = realm.where(Match.class);
        RealmResults<Match> results = query.findAll();
        results = results.sort("id", Sort.DESCENDING);
        // Cached rows without a userId are left out of the first answer.
        final ArrayList<Match> cachedMatches = new ArrayList<Match>();
        for (Match m : results) {
            if (m.userId != null) {
                cachedMatches.add(m);
            }
        }
        // This first call gets the cache sorted by id, highest first, and the second call comes
        // from the server handler, so callers must cope with being called twice.
        if (callback != null) {
            callback.onSuccess(cachedMatches);
        }

        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                ArrayList<Match> serverMatches = new ArrayList<Match>();
                // Every create, update and delete for this reply happens in one transaction on the
                // Realm opened above.
                realm.beginTransaction();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // An existing row is reused so its stored photo survives; otherwise a new
                        // row is created inside the transaction.
                        Match newMatch = Match.findItemById(object.getInt("id"));
                        JSONObject partner = object.getJSONObject("partner");
                        if (newMatch == null) {
                            newMatch = realm.createObject(Match.class);
                            newMatch.id = object.optInt("id");
                            newMatch.matchDate = object.optString("created_at");
                            newMatch.userId = partner.optString("partner_id");
                            newMatch.about = partner.optString("about");
                            newMatch.quote = partner.optString("quote");
                            newMatch.firstName = partner.optString("first_name");
                            newMatch.age = partner.optString("age");
                        } else {
                            newMatch.about = partner.optString("about");
                            newMatch.quote = partner.optString("quote");
                            newMatch.age = partner.optString("age");

                        }
                        // Replaces the partner_id read from the partner object with the one on the
                        // outer object; optString gives an empty string when it is missing there.
                        newMatch.userId = object.optString("partner_id");
                        try {
                            JSONObject p = partner.getJSONObject("photo");
                            Photo photo = new Photo(p);
                            // The photo is set only while none is stored, so later photo changes
                            // from the server don't replace it. A missing photo object throws
                            // JSONException above, which skips the photo but keeps the match.
                            if (newMatch.photo == null) {
                                newMatch.photo = photo.small;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        serverMatches.add(newMatch);
                    } catch (Exception e) {
                        // Any other error in an element, such as a missing id or partner object,
                        // leaves that element out of the reply list.
                        MyLog.d("something wrong", e.toString());
                    }
                }
                // drop cached matches the server no longer returns
                ArrayList<Match> diff = new ArrayList<Match>();
                // Every stored match is checked, not only the cached list, so any row absent from
                // this reply is deleted. For example, stored ids 5, 7 and 9 with a reply holding 7
                // and 9 deletes 5.
                for (Match c : realm.where(Match.class).findAll()) {
                    if (!serverMatches.contains(c)) {
                        diff.add(c);
                    }
                }
                for (Match c : diff) {
                    // The row is dropped from the result before deletion so the callback never
                    // receives a deleted object.
                    serverMatches.remove(c);
                    c.deleteFromRealm();
                }
                // Committing before the callback lets the caller read the updated rows.
                realm.commitTransaction();
                if (callback != null) {
                    callback.onSuccess(serverMatches);
                }
            }
        });
    }

    /**
     * Requests a premium upgrade for the given number of months. The key sent with it is the SHA-1
     * digest of the email, written as 40 lowercase hex characters.
     */
    public void upgradeAccount(int months, final com.selnovia.colordatingnew.Callback callback) {
        String urlString = Global.domain + "/users/" + userId + "/upgrade_premium";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String key = new String(Hex.encodeHex(DigestUtils.sha1(this.email)));
        params.put("upgrade_months", String.valueOf(months));
        params.put("key", key);
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                MyLog.d("result", response.toString());
                // Called on any JSON-object success, whatever the response contains.
                callback.onSuccess();
            }
        });
    }

    /**
     * Like and skip use the same swipe endpoint and differ only in the type parameter. The raw
     * JSON reply goes to the callback, which is called without a null check.
     */
    public void swipeLike(String swipedUserId, final SwipeCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/swipe";
        RequestParams params = new RequestParams();
        params.put("type", "like");
        params.put("swiped_user", swipedUserId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Swipes the card's user.
     */
    public void swipeLike(Card card, final SwipeCallback callback) {
        swipeLike(card.userId, callback);
    }

    /**
     * Same request as swipeLike, with type skip.
     */
    public void swipeSkip(String swipedUserId, final SwipeCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/swipe";
        RequestParams params = new RequestParams();
        params.put("type", "skip");
        params.put("swiped_user", swipedUserId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                callback.onSuccess(response);
            }
        });
    }

    public void swipeSkip(Card card, final SwipeCallback callback) {
        swipeSkip(card.userId, callback);
    }

    /**
     * Asks the server to end the match with partnerId. On success, the local match and
     * conversations with that partner are removed.
     */
    public void unmatch(final String partnerId, final com.selnovia.colordatingnew.Callback callback) {
        String urlString = Global.domain + "/users/" + userId + "/unmatch?partner_id=" + partnerId;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                try {
                    // Local cleanup happens only when a partner id was given. The partner's match
                    // row and every conversation whose userId is that partner are removed in one
                    // transaction.
                    if (partnerId != null) {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        Match match = Match.findItemByUserId(partnerId);
                        if (match != null) {
                            match.deleteFromRealm();
                        }

                        RealmQuery<Conversation> query = realm.where(Conversation.class);
                        query.equalTo("userId", partnerId);
                        RealmResults<Conversation> results = query.findAll();
                        if (results != null) {
                            for (Conversation convo : results) {
                                convo.deleteFromRealm();
                            }
                        }

                        realm.commitTransaction();
                    }
                } catch (Exception e) {

                }
                // The callback fires even if local cleanup threw, because that exception is
                // swallowed above.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void report(final String partnerId, final com.selnovia.colordatingnew.Callback callback) {
        // The report always carries reason 0, and the partner id is placed into the query string
        // as given.
        String urlString = Global.domain + "/users/" + userId + "/report?reported_user=" + partnerId + "&reason=0";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Passes the server's has_unread_messages flag to the callback.
     */
    public void hasUnreadMessages(final UnreadMessagesCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/has_unread_messages";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                if (callback != null) {
                    try {
                        // If the key is missing or not convertible to a boolean, getBoolean throws
                        // and the callback is never called.
                        boolean result = response.getBoolean("has_unread_messages");
                        callback.onSuccess(result);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Posts the credentials to the login endpoint. On success, loadSignedInUser replaces the local
     * profile before the callback receives this instance; on failure, the callback gets the
     * server's JSON error body.
     */
    public void signInUserOnServer(String email, String password, final LoginCreateCallback callback) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        String urlString = Global.domain + "/users/login";
        AsyncHttpClient client = new AsyncHttpClient();
        final CurrentUser currentUser = this;
        client.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
           public void onSuccess(JSONObject response)
           {
               currentUser.loadSignedInUser(response);
               if (callback != null) {
                callback.onSuccess(currentUser);
               }
           }
            @Override
            public void onFailure(Throwable e, JSONObject response)
            {
                super.onFailure(e, response);
                if (callback != null) {
                    callback.onFailure(response);

                }
            }
        });

    }

    /**
     * Email sign-up: builds the base parameters and passes them to the shared private overload.
     */
    public void createUserOnServer(String firstname, String email, String password, int age, final UserCreateCallback callback) {
        RequestParams params = new RequestParams();
        params.put("first_name", firstname);
        params.put("email", email);
        params.put("password", password);
        params.put("age", String.valueOf(age));
        createUserOnServer(params, callback);
    }

    /**
     * Sign-up from fb_id and fb_token, using the same shared request as email sign-up.
     */
    public void createUserOnServer(String fbId, String fbToken, final UserCreateCallback callback) {
        RequestParams params = new RequestParams();
        params.put("fb_id", fbId);
        params.put("fb_token", fbToken);
        createUserOnServer(params, callback);
    }

    /**
     * Every new account starts with the full 18 to 99 age range, the current seeking lists and
     * traits built from myGender and myRace, so those lists should be set before calling.
     */
    private void createUserOnServer(RequestParams params, final UserCreateCallback callback) {
        params.put("seeking_race", convertArrayList(seekingRace));
        params.put("seeking_gender", convertArrayList(seekingGender));
        params.put("seeking_age_min", MIN_AGE);
        params.put("seeking_age_max", MAX_AGE);
        params.put("traits", generateTraits());
        String urlString = Global.domain + "/users";
        AsyncHttpClient client = new AsyncHttpClient();
        // Account creation allows 20000 ms before timing out.
        client.setTimeout(20000);
        final CurrentUser currentUser = this;

        client.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                // As with sign-in, the reply becomes the local profile and is synced back up
                // before the callback runs.
                currentUser.loadSignedInUser(response);
                if (callback != null) {
                    callback.onSuccess(currentUser);
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject response)
            {
                super.onFailure(e, response);
                if (callback != null) {
                    callback.onFailure(response);

                }
            }
        });
    }

    /**
     * Copies the server's user object into the fields, then saves locally and pushes the profile
     * back up. A missing id or access_token becomes an empty string rather than null, so
     * isLoggedIn still returns true. Missing seeking ages become 0, and a missing max_seek_range
     * becomes NaN.
     */
    private void loadSignedInUser(JSONObject result) {

        userId = result.optString("id");
        name = result.optString("name", null);
        quote = result.optString("quote");
        firstName = result.optString("first_name", null);
        age = result.optString("age");
        email = result.optString("email", null);
        about = result.optString("about");
        accessToken = result.optString("access_token");
        minSeekingAge = result.optInt("seeking_age_min");
        maxSeekingAge = result.optInt("seeking_age_max");
        maxSeekRange = result.optDouble("max_seek_range");
        verified = result.optBoolean("verified");
        // Photos are rebuilt from scratch: a missing photos array leaves the list empty instead of
        // keeping the old photos.
        ArrayList<Photo> photos = new ArrayList<Photo>();
        try {
            JSONArray photosArray = result.getJSONArray("photos");
            for (int j = 0; j < photosArray.length(); j++) {
                JSONObject p = photosArray.getJSONObject(j);
                Photo photo = new Photo(p);
                photos.add(photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.photos = photos;
        saveLocalProfile();
        // The sync also sends fields this method didn't set, such as the seeking lists and
        // coordinates, with whatever values the instance already holds.
        syncUpProfile();
    }

    /**
     * Fetches the profile through queryProfile and merges it into the stored profile.
     */
    public void syncDownProfile(final ProfileCallback callback) {
        queryProfile(new ProfileCallback() {
            @Override
            public void onSuccess(User user)
            {
                // Results go into a fresh instance loaded from preferences, not into this object,
                // so this instance keeps its old values; callers should use the instance passed to
                // the callback.
                CurrentUser currentUser = CurrentUser.getCurrentUser(context);
                if (currentUser != null) {
                    // A null userId from the server keeps the stored id. Every other field is
                    // copied as is, including nulls.
                    if (user.userId != null) {
                        currentUser.userId = user.userId;
                    }
                    currentUser.about = user.about;
                    currentUser.name = user.name;
                    currentUser.firstName = user.firstName;
                    currentUser.age = user.age;
                    currentUser.photos = user.photos;
                    currentUser.roleProperties = user.roleProperties;
                    currentUser.notificationSettings = user.notificationSettings;
                    currentUser.premium = user.premium;
                    currentUser.verified = user.verified;
                    MyLog.d("checkpoint3", String.valueOf(currentUser.premium));
                    currentUser.locationPreference = user.locationPreference;
                    currentUser.email = user.email;
                    currentUser.minSeekingAge = user.minSeekingAge;
                    currentUser.maxSeekingAge = user.maxSeekingAge;
                    currentUser.maxSeekRange = user.maxSeekRange;
                    currentUser.roleProperties = user.roleProperties;
                    currentUser.resetTime = user.resetTime;
                    currentUser.unlockResetTime = user.unlockResetTime;
                    currentUser.location = user.location;
                    currentUser.lat = user.lat;
                    currentUser.lon = user.lon;
                    currentUser.seekingLat = user.seekingLat;
                    currentUser.seekingLon = user.seekingLon;
                    currentUser.likeLimit = user.likeLimit;
                    currentUser.likeUsed = user.likeUsed;
                    // The merged profile is saved before the caller is told.
                    currentUser.saveLocalProfile();
                    if (callback != null) {
                        callback.onSuccess(currentUser);
                    }
                }
            }
        });
    }

    /**
     * Writes every profile field to the CurrentUser preferences file in one editor and commits
     * synchronously.
     */
    public void saveLocalProfile() {
        SharedPreferences sharedPrefs = context.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("firstName", firstName);
        editor.putString("name", name);
        editor.putString("age", age);
        editor.putString("about", about);
        editor.putString("email", email);
        editor.putString("quote", quote);
        // List fields are stored as JSON strings, and loadLocalProfile reads them back with
        // matching Gson type tokens.
        editor.putString("myRace", new Gson().toJson(myRace));
        editor.putString("location", location);

        editor.putString("resetTime", resetTime);
        editor.putString("unlockResetTime", unlockResetTime);
        editor.putBoolean("verified", verified);
        editor.putString("myGender", new Gson().toJson(myGender));
        editor.putString("accessToken", accessToken);
        editor.putString("userId", userId);
        editor.putString("androidToken", androidToken);
        editor.putString("photos", new Gson().toJson(photos));
        // Doubles are narrowed to float, so coordinates keep about seven significant digits; for
        // example, 48.8566140 comes back near 48.85661.
        editor.putFloat("lon", (float)lon);
        editor.putFloat("lat", (float)lat);
        editor.putFloat("seekingLon", (float)seekingLon);
        editor.putFloat("seekingLat", (float)seekingLat);
        editor.putBoolean("premium", premium);
        editor.putString("notificationSettings", new Gson().toJson(notificationSettings));
        editor.putString("roleProperties", new Gson().toJson(roleProperties));
        editor.putString("seekingGender", new Gson().toJson(seekingGender));
        editor.putString("seekingRace", new Gson().toJson(seekingRace));
        editor.putString("locationPreference", locationPreference);
        editor.putInt("minSeekingAge", minSeekingAge);
        editor.putInt("maxSeekingAge", maxSeekingAge);
        // This key uses max_seek_range rather than camelCase, and loadLocalProfile reads the same
        // key.
        editor.putFloat("max_seek_range", (float)maxSeekRange);

        // Runs on every save, before the commit.
        new MixpanelWrapper(context).registerUser();
        editor.commit();

    }

    /**
     * Restores the fields written by saveLocalProfile.
     */
    public void loadLocalProfile() {
        if (context != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
            firstName = sharedPrefs.getString("firstName", null);
            name = sharedPrefs.getString("name", null);
            age = sharedPrefs.getString("age", null);
            about = sharedPrefs.getString("about", null);
            quote = sharedPrefs.getString("quote", null);
            userId = sharedPrefs.getString("userId", null);
            androidToken = sharedPrefs.getString("androidToken", null);
            email = sharedPrefs.getString("email", null);
            accessToken = sharedPrefs.getString("accessToken", null);
            premium = sharedPrefs.getBoolean("premium", false);
            verified = sharedPrefs.getBoolean("verified", false);
            MyLog.d("fetched value", String.valueOf(premium));
            locationPreference = sharedPrefs.getString("locationPreference", null);
            // Missing ages fall back to 18 and 99. Coordinates and maxSeekRange fall back to 0.
            minSeekingAge = sharedPrefs.getInt("minSeekingAge", MIN_AGE);
            maxSeekingAge = sharedPrefs.getInt("maxSeekingAge", MAX_AGE);
            resetTime = sharedPrefs.getString("resetTime", null);
            unlockResetTime = sharedPrefs.getString("unlockResetTime", null);
            location = sharedPrefs.getString("location", null);
            lat = sharedPrefs.getFloat("lat", 0);
            lon = sharedPrefs.getFloat("lon", 0);
            maxSeekRange = sharedPrefs.getFloat("max_seek_range", 0);
            seekingLat = sharedPrefs.getFloat("seekingLat", 0);
            seekingLon = sharedPrefs.getFloat("seekingLon", 0);
            Type raceListType = new TypeToken<ArrayList<Race>>() {
            }.getType();
            Type genderListType = new TypeToken<ArrayList<Gender>>() {
            }.getType();
            Type photosType = new TypeToken<ArrayList<Photo>>() {
            }.getType();
            Type rolePropertiesType = new TypeToken<ArrayList<String>>() {
            }.getType();
            Type notificationSettingsType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Gson returns null for a null string, so lists that were never saved stay null. A
            // parse error stops the remaining assignments, so the later lists keep their previous
            // values.
            try {
                myRace = new Gson().fromJson(sharedPrefs.getString("myRace", null), raceListType);
                seekingGender = new Gson().fromJson(sharedPrefs.getString("seekingGender", null), genderListType);
                seekingRace = new Gson().fromJson(sharedPrefs.getString("seekingRace", null), raceListType);
                myGender = new Gson().fromJson(sharedPrefs.getString("myGender", null), genderListType);
                photos = new Gson().fromJson(sharedPrefs.getString("photos", null), photosType);
                roleProperties = new Gson().fromJson(sharedPrefs.getString("roleProperties", null), rolePropertiesType);
                notificationSettings = new Gson().fromJson(sharedPrefs.getString("notificationSettings", null), notificationSettingsType);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Uploads the stream as a JPEG part named file with order 0. On success, the server's photo is
     * appended to the end of photos and saved; photos must be non-null by then, and the callback
     * is called only on success.
     */
    public void uploadPhoto(final InputStream inputStream, final PhotoUploadCallback callback) {


        String urlString = Global.domain + "/users/" + userId + "/upload_photo";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("file", inputStream, "file.jpg", "image/jpeg");
        params.put("order", 0);
        final CurrentUser currentUser = this;
        client.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                Photo p = new Photo(response);
                currentUser.photos.add(p);
                currentUser.saveLocalProfile();
                callback.onSuccess();
            }
        });

    }

    /**
     * Sends a GET to read_notifications for this user; the empty handler discards the reply.
     */
    public void readNotifications(final com.selnovia.colordatingnew.Callback callback) {
        String urlString = Global.domain + "/users/" + userId + "/read_notifications";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
        });
    }

    /**
     * Uses the same two-stage flow as matches for likes: cached rows first, then the merged server
     * list.
     */
    public void fetchLikes(final LikeCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/like_list";
        AsyncHttpClient client = new AsyncHttpClient();
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<LikeItem> query = realm.where(LikeItem.class);
        RealmResults<LikeItem> results = query.findAll();
        results = results.sort("id", Sort.DESCENDING);
        final ArrayList<LikeItem> likes = new ArrayList<LikeItem>();
        for (LikeItem n : results) {
            likes.add(n);
        }
        if (callback != null) {
            // The first callback gets every cached like, sorted by id with the highest first.
            callback.onSuccess(likes);
        }

        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                ArrayList<LikeItem> serverLikes = new ArrayList<LikeItem>();
                // A separate default Realm instance is opened for this transaction.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // New likes take every field from the reply. Known ones refresh only read
                        // state, body and timestamp.
                        LikeItem newLike = LikeItem.findItemById(object.getInt("id"));
                        if (newLike == null) {
                            newLike = realm.createObject(LikeItem.class);
                            newLike.id = object.getInt("id");
                            newLike.userId = object.optString("user_id");
                            newLike.partnerId = object.optString("partner_id");
                            newLike.text = object.optString("body");
                            newLike.createdAt = object.optString("created_at");
                            newLike.isRead = object.optBoolean("has_read");
                            if (object.optJSONObject("partner") != null) {
                                // If partner exists but has no photo, optJSONObject returns null
                                // and the chained call throws, so this element is left out of the
                                // reply list.
                                newLike.photo = object.optJSONObject("partner").optJSONObject("photo").optString("small");
                            }
                        } else {
                            newLike.isRead = object.optBoolean("has_read");
                            newLike.text = object.optString("body");
                            newLike.createdAt = object.optString("created_at");
                        }
                        serverLikes.add(newLike);
                    } catch (Exception e) {
                        MyLog.d("shit happened", e.toString());
                    }
                }
                // drop cached likes the server no longer returns
                ArrayList<LikeItem> diff = new ArrayList<LikeItem>();
                // Stale rows are found by comparing against the cached list read before the
                // request. For example, cached ids 3 and 4 with a reply holding only 4 deletes 3.
                for (LikeItem n : likes) {
                    if (!serverLikes.contains(n)) {
                        diff.add(n);
                    }
                }
                for (LikeItem n : diff) {
                    serverLikes.remove(n);
                    n.deleteFromRealm();
                }
                realm.commitTransaction();
                if (callback != null) {
                    callback.onSuccess(serverLikes);
                }
            }
        });
    }

    /**
     * Runs the same cache-then-server flow for activity items, with a 30000 ms timeout and each
     * element parsed by parseActivity.
     */
    public void fetchActivities(final ActivityCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/activity";
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<NotificationItem> query = realm.where(NotificationItem.class);
        RealmResults<NotificationItem> results = query.findAll();
        results = results.sort("id", Sort.DESCENDING);
        final ArrayList<NotificationItem> activities = new ArrayList<NotificationItem>();
        for (NotificationItem n : results) {
            activities.add(n);
        }
        if (callback != null) {
            callback.onSuccess(activities);
        }
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                ArrayList<NotificationItem> serverActivities = new ArrayList<NotificationItem>();
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // parseActivity catches its own errors, so an element normally yields an
                        // item even when some fields fail to parse; only getJSONObject here can
                        // skip one.
                        NotificationItem notification = parseActivity(object, realm);
                        serverActivities.add(notification);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // drop cached activities the server no longer returns
                ArrayList<NotificationItem> diff = new ArrayList<NotificationItem>();
                // Cached activities absent from the reply are deleted. Each check and delete is
                // wrapped so that one failure doesn't stop the rest.
                for (NotificationItem n : activities) {
                    try {
                        if (!serverActivities.contains(n)) {
                            diff.add(n);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                for (NotificationItem n : diff) {
                    try {
                        if (serverActivities.contains(n)) {
                            serverActivities.remove(n);
                        }
                        n.deleteFromRealm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                realm.commitTransaction();
                if (callback != null) {
                    callback.onSuccess(serverActivities);
                }
            }
        });
    }

    /**
     * Sends the fb token with source fb to the verify endpoint.
     */
    public void verifyAccount(final String fbToken, final VerifyCallback callback) {

        RequestParams params = new RequestParams();

        params.put("fb_token", fbToken);
        params.put("source", "fb");
        String urlString = Global.domain + "/users/" + userId + "/verify";
        AsyncHttpClient client = new AsyncHttpClient();
        final CurrentUser currentUser = this;
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                // Success marks the account verified and saves it without reading the response. On
                // failure, the server's JSON body goes to the callback.
                currentUser.verified = true;
                currentUser.saveLocalProfile();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            @Override
            public void onFailure(int responseCode, Throwable e, JSONObject response)
            {
                super.onFailure(responseCode, e, response);
                if (callback != null) {
                    callback.onFailure(response);
                }
            }

        });
    }

    /**
     * Requests unlocking one activity by its id. When status is absent, optString yields an empty
     * string, so the reply is treated as the updated activity and stored in its own transaction;
     * any non-empty status is passed to onFailure unchanged.
     */
    public void unlockActivity(NotificationItem activity, final UnlockActivityCallback callback) {
        String urlString = Global.domain + "/users/" + userId + "/unlock_activity/" + activity.id;
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response)
            {
                // a non-empty status means the unlock was refused
                String status = response.optString("status");
                if (status.length() > 0) {
                    if (callback != null) {
                        callback.onFailure(status);
                    }
                } else {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    NotificationItem notification = parseActivity(response, realm);
                    realm.commitTransaction();
                    if (callback != null) {
                        callback.onSuccess(notification);
                    }
                }
            }
        });
    }

    /**
     * Must run inside an open transaction on realm, because it may create a row. New items get id,
     * user, partner, read state and partner details; existing ones refresh only read state. Both
     * then take body, timestamp, unlocked flag and type.
     */
    private NotificationItem parseActivity(JSONObject object, Realm realm) {
        NotificationItem notification = new NotificationItem();
        try {
            // If id is missing, getInt throws before this assignment, and the unmanaged item built
            // above is returned without being stored.
            notification = NotificationItem.findItemById(object.getInt("id"));
            if (notification == null) {
                notification = realm.createObject(NotificationItem.class);
                notification.id = object.getInt("id");
                notification.userId = object.optString("user_id");
                notification.partnerId = object.optString("partner_id");
                notification.isRead = object.optBoolean("has_read");
                JSONObject partner = object.optJSONObject("partner");
                if (partner != null) {
                    notification.distance = partner.optDouble("distance");
                    notification.age = partner.optInt("age");
                    notification.gender = partner.optString("gender");
                    JSONObject photo = partner.optJSONObject("photo");
                    if (photo != null) {
                        notification.photo = photo.optString("small");
                    }
                }
            } else {
                notification.isRead = object.optBoolean("has_read");
            }
            notification.text = object.optString("body");
            notification.createdAt = object.optString("created_at");
            notification.unlocked = object.optBoolean("unlocked");
            // notification_type arrives as text. When it is missing, optString gives an empty
            // string and parseInt throws, leaving the type unset while the fields set above are
            // kept.
            notification.notificationType = Integer.parseInt(object.optString("notification_type"));
        } catch (Exception e) {
            MyLog.d("shit happened", e.toString());
        }
        return notification;
    }

    /**
     * Fetches cards without a user id in the path, filtered only by the seeking race and gender id
     * lists.
     */
    public void queryInitialCard(final CardsCallback callback) {
        String urlString = Global.domain + "/users/card";
        RequestParams params = new RequestParams();
        params.put("seeking_race", convertArrayList(seekingRace));
        params.put("seeking_gender", convertArrayList(seekingGender));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                ArrayList<Card> cards = new ArrayList<Card>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    Card card = new Card();
                    ArrayList<Photo> photos = new ArrayList<Photo>();
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        card.userId = object.optString("id");
                        card.about = object.optString("about");
                        card.quote = object.optString("quote");
                        card.firstName = object.optString("first_name");
                        card.age = object.optString("age");
                        card.distance = object.optDouble("distance");
                        card.verified = object.optBoolean("verified");
                        card.shouldShowBadge = object.optBoolean("should_show_badge");
                        // The card joins the result before its photos are parsed, so a card with
                        // no photos array still appears, with an empty photo list.
                        cards.add(card);
                        try {
                            JSONArray photosArray = object.getJSONArray("photos");
                            for (int j = 0; j < photosArray.length(); j++) {
                                JSONObject p = photosArray.getJSONObject(j);
                                Photo photo = new Photo(p);
                                photos.add(photo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        card.photos = photos;
                    } catch (Exception e) {

                    }
                }
                if (callback != null) {
                    callback.onSuccess(cards);
                }
            }
        });
    }

    /**
     * Fetches this user's cards from the v2 endpoint. On failure, the error is only logged and the
     * callback is not called.
     */
    public void queryCards(final CardsCallback callback) {
        String urlString = Global.domain + "/v2/users/" + userId + "/cards";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray)
            {
                ArrayList<Card> cards = new ArrayList<Card>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    Card card = new Card();
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        card.userId = object.optString("id");
                        card.about = object.optString("about");
                        card.quote = object.optString("quote");
                        card.firstName = object.optString("first_name");
                        card.age = object.optString("age");
                        card.distance = object.optDouble("distance");
                        card.verified = object.optBoolean("verified");
                        // Defaults to false when should_show_badge is absent.
                        card.shouldShowBadge = object.optBoolean("should_show_badge", false);
                        ArrayList<Photo> photos = new ArrayList<Photo>();
                        // the server sends either a "photos" array or a single "photo"
                        try {
                            if (object.has("photos")) {
                                JSONArray photosArray = object.getJSONArray("photos");
                                for (int j = 0; j < photosArray.length(); j++) {
                                    JSONObject p = photosArray.getJSONObject(j);
                                    Photo photo = new Photo(p);
                                    photos.add(photo);
                                }
                            } else if (object.has("photo")) {
                                JSONObject p = object.getJSONObject("photo");
                                Photo photo = new Photo(p);
                                photos.add(photo);
                            }
                        } catch (JSONException e) {
                        }
                        card.photos = photos;
                        // Cards are added only after all their fields parse; a failing element is
                        // logged and skipped.
                        cards.add(card);
                    } catch (Exception e) {
                        MyLog.d("mistkae here", e.toString());
                    }
                }
                if (callback != null) {
                    callback.onSuccess(cards);
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject response)
            {
                MyLog.d("it failed mate", e.toString());
            }
        });
    }

    /**
     * Checks only that userId is non-null, so an empty string still counts as logged in.
     */
    public boolean isLoggedIn() {
        return userId != null;
    }

    /**
     * Turns Race and Gender objects into their ids as strings, in order; for example, [Race 3,
     * Gender 1] becomes ["3", "1"]. Any other element becomes "", and a null list gives an empty
     * list.
     */
    public ArrayList convertArrayList(ArrayList arrayList) {
        ArrayList<String> retList = new ArrayList<String>();
        if (arrayList != null) {
            for (Object obj : arrayList) {
                String id = "";
                if (obj instanceof Race) {
                    id = String.valueOf(((Race)obj).id);
                } else if (obj instanceof Gender) {
                    id = String.valueOf(((Gender)obj).id);
                }
                retList.add(id);
            }
        }
        return retList;
    }

    /**
     * Traits are the user's genders followed by races, as id strings, and null lists are skipped;
     * for example, gender 2 and race 5 give ["2", "5"].
     */
    private ArrayList generateTraits() {
        ArrayList<Object> traits = new ArrayList<Object>();
        if (this.myGender != null) {
            traits.addAll(this.myGender);
        }
        if (this.myRace != null) {
            traits.addAll(this.myRace);
        }
        return convertArrayList(traits);
    }
}

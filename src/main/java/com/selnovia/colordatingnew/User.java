/*
 * Models a user profile whose public fields are filled from the server's /users/{id}/profile JSON,
 * and turns the stored reset timestamps into countdown strings. queryProfile and likesCounter each
 * send an asynchronous GET to Global.domain using the userId from the String constructor. They
 * report back only through their callbacks, and only on success. The reset-time helpers read
 * resetTime and unlockResetTime, so they give meaningful values only after queryProfile has stored
 * them.
 */
package com.selnovia.colordatingnew;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Rebuilt by queryProfile; mainPhoto treats the first element as the main photo.
     */
    public ArrayList<Photo> photos;
    public String accessToken;
    public CardsCallback callback;

    public Boolean verified;
    public String androidToken;

    // queried fields

    public ArrayList notificationSettings;
    public String email;
    public double lon;
    public double lat;
    public String locationPreference;
    public int minSeekingAge;
    public int maxSeekingAge;
    public double maxSeekRange;
    public Boolean premium;
    public ArrayList roleProperties;
    public double seekingLat;
    public double seekingLon;

    public String userId;
    public String name;
    public String firstName;
    public String age;
    public String about;
    public String quote;
    public String location;

    /**
     * Set from like_limit and like_count; optInt leaves 0 when a key is absent.
     */
    public int likeLimit;
    public int likeUsed;

    public String getResetTime(){
        return processTime(this.resetTime);
    }
    public String getUnlockResetTime(){
        return processTime(this.unlockResetTime);
    }
    /**
     * Splits the milliseconds left into whole hours, then leftover minutes, then leftover seconds.
     * For example, 3,725,000 ms gives 1, 2 and 5, so "01:02:05". A past time gives "-". Hours are
     * not capped, so a wait longer than a day shows hours above 23.
     */
    private String processTime(String time){
        String retVal = "-";
        try {
            long ms = millisDate(time);
            if(ms< 0){
                retVal = "-";
            }else{
                long hours = TimeUnit.MILLISECONDS.toHours(ms);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(ms - TimeUnit.HOURS.toMillis(hours));
                long seconds = TimeUnit.MILLISECONDS.toSeconds(ms - TimeUnit.HOURS.toMillis(hours) -
                        TimeUnit.MINUTES.toMillis(minutes));
                retVal = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }catch(Exception e){

        }
        return retVal;
    }
    /**
     * True when no unlock time is stored (null, the literal text "null", or empty) or when it has
     * passed. An unparsable value makes millisDate return 0, which yields false.
     */
    public boolean isUnlockResetReady(){
        if(unlockResetTime == null || unlockResetTime.equals("null") || unlockResetTime.length() == 0){
            return true;
        }
        return (millisDate(unlockResetTime) < 0);
    }
    /**
     * Returns the parsed UTC time minus now in milliseconds, positive while the time lies ahead. A
     * new formatter is built on each call, and any parse failure leaves the result at 0.
     */
    private long millisDate(String time){
        long retVal = 0;
        try {
            // parse(String) needs only a leading match, so any text after the seconds, such as a
            // zone suffix, is ignored.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date timestamp = df.parse(time);
            Date currentTime = new Date();

            retVal = timestamp.getTime() - currentTime.getTime();
        }catch(Exception e){

        }
        return retVal;
    }
    /**
     * Passes the response's "likes" value to callback, or 0 if the response is null. A response
     * without an integer "likes" skips the callback, and so does a failed request, since only
     * onSuccess(JSONObject) is overridden.
     */
    public void likesCounter(final LikesCounterCallback callback){
        String urlString = Global.domain + "/users/" + userId + "/likes_counter";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    try {
                        int count = 0;
                        if (response != null) {
                            count = response.getInt("likes");
                        }
                        callback.onSuccess(count);
                    } catch (JSONException e) {

                    }
                }
            }
        });
    }
    public String resetTime;
    public String unlockResetTime;
    /**
     * Overwrites this object's fields from the profile response and hands this same instance to
     * callback; a failed request calls nothing.
     */
    public void queryProfile(final ProfileCallback callback){
        String urlString = Global.domain + "/users/" + userId + "/profile";
        AsyncHttpClient client = new AsyncHttpClient();
        // Lets the anonymous handler write into this User rather than into the handler itself.
        final User user = this;
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {

                                ArrayList<Photo> photos = new ArrayList<Photo>();

                user.name = response.optString("name");
                user.quote = response.optString("quote");
                user.firstName = response.optString("first_name");
                user.age = response.optString("age");
                user.about = response.optString("about");

                user.likeLimit = response.optInt("like_limit");
                user.likeUsed = response.optInt("like_count");
                user.resetTime = response.optString("reset_time");
                user.unlockResetTime = response.optString("unlock_reset_time");
                user.email = response.optString("email");
                user.locationPreference = response.optString("location_preference");
                user.minSeekingAge = response.optInt("seeking_age_min");
                user.maxSeekingAge = response.optInt("seeking_age_max");
                user.maxSeekRange = response.optDouble("max_seek_range");
                user.location = response.optString("location");

                // verified defaults to false when absent; the optDouble fields become NaN when
                // their keys are missing.
                user.verified = response.optBoolean("verified", false);
                user.seekingLat = response.optDouble("seeking_lat");
                user.seekingLon = response.optDouble("seeking_long");

                user.lon = response.optDouble("long");
                user.lat = response.optDouble("lat");

                String role = response.optString("role");
                // Any role other than exactly "premium", including a missing one (optString gives
                // ""), marks the user as not premium.
                if(role.equals("premium")){
                    MyLog.d("checkpoint", "true");
                    user.premium = true;
                }else{
                    MyLog.d("checkpoint", "false");
                    user.premium = false;
                }

                String rolePropertiesJson = response.optString("role_properties");
                // role_properties and notification_settings arrive as JSON text and are parsed by
                // Gson into untyped lists.
                user.roleProperties = new Gson().fromJson(rolePropertiesJson, ArrayList.class);

                String notificationSettingsJson = response.optString("notification_settings");
                user.notificationSettings = new Gson().fromJson(notificationSettingsJson, ArrayList.class);
                // photos
                try {
                    // A missing or malformed photos array is only logged, and photos parsed before
                    // the error are kept.
                    JSONArray photosArray = response.getJSONArray("photos");
                    for (int i=0;i<photosArray.length();i++) {
                        JSONObject obj = photosArray.getJSONObject(i);
                        Photo photo = new Photo(obj);
                        photos.add(photo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyLog.d("bloop", e.toString());
                }
                // Assigned only after parsing finishes, so the old list stays until this point.
                user.photos = photos;
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }
        });
    }
    public Photo mainPhoto(){
        // Returns null when there are no photos.
        if (photos == null || photos.size()<=0)return null;
        return photos.get(0);
    }
    public User(String id){
        userId = id;
    }
    /**
     * Leaves userId null, so the network calls would put the text "null" in the URL until userId
     * is set.
     */
    public User(){

    }


}

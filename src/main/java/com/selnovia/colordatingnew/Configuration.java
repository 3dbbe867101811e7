/*
 * Keeps the out-of-likes discount both in memory and, as Gson JSON, in the "Configuration" shared
 * preferences. The constructor loads the saved copy, while syncDown fetches /configurations, keeps
 * the discount whose discount_type is out_of_likes and saves it. Before any save, or when reading
 * fails, getOutOfLikesDiscount returns null.
 */
package com.selnovia.colordatingnew;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public class Configuration {
    public static String TYPE_OUT_OF_LIKES = "out_of_likes";

    private Context mContext;
    private DiscountOutOfLikes outOfLikes;

    public Configuration(Context context) {
        mContext = context;
        loadConfiguration();
    }

    public DiscountOutOfLikes getOutOfLikesDiscount() {
        return outOfLikes;
    }

    private void loadConfiguration() {
        // Without a context nothing loads and the discount stays null.
        if (mContext != null) {
            try {
                SharedPreferences preferences = mContext.getSharedPreferences(
                        "Configuration",
                        Context.MODE_PRIVATE);
                Type discountType = new TypeToken<DiscountOutOfLikes>() {
                }.getType();
                // A missing key passes null to Gson, which then returns null.
                outOfLikes = new Gson().fromJson(
                        preferences.getString("DiscountOutOfLikes", null),
                        discountType);
            } catch (Exception e) {

            }
        }
    }

    private void saveConfiguration() {
        SharedPreferences preferences = mContext.getSharedPreferences(
                "Configuration",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // A null discount is stored as the JSON text null; commit writes synchronously.
        editor.putString("DiscountOutOfLikes", new Gson().toJson(outOfLikes));
        editor.commit();
    }

    public void syncDown() {


        String urlString = Global.domain + "/configurations";
        AsyncHttpClient client = new AsyncHttpClient();

        // The request is asynchronous, so the discount changes only after the response arrives.
        client.get(urlString, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray discounts = jsonObject.getJSONArray("discounts");
                    // If several discounts have type out_of_likes, the last one in the array wins.
                    for (int d = 0; d < discounts.length(); d++) {
                        JSONObject jsonDiscount = discounts.getJSONObject(d);
                        String type = jsonDiscount.getString("discount_type");
                        if (type != null && type.equals(TYPE_OUT_OF_LIKES)) {
                            outOfLikes = new DiscountOutOfLikes(jsonDiscount);
                        }
                    }

                    // Saves even when no matching discount arrived, writing whatever is held; any
                    // exception, such as a missing "discounts" array, skips the save.
                    saveConfiguration();
                } catch (Exception e) {

                }
            }
        });
    }
}

/*
 * Fans analytics events out to Mixpanel, Crashlytics Answers and Facebook app events, and pushes
 * the signed-in user's profile to Mixpanel People. Each public track method builds a small
 * JSONObject of properties and hands it to the private track, which sends it to Mixpanel as is and
 * copies it as string attributes for the other two. JSON errors while building properties are
 * logged and the event is dropped. registerUser should run once the cached current user has an id,
 * because it identifies the user before it sets profile properties.
 */
package com.selnovia.colordatingnew;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.InAppNotification;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelWrapper {
    /**
     * Mixpanel instance for the project token in Global.mixpanel; public so callers can reach the
     * Mixpanel API directly.
     */
    public MixpanelAPI mixpanel;
    private Context mContext;

    public MixpanelWrapper(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, Global.mixpanel);
        mContext = context;
    }

    // Sends the event to Mixpanel, Answers and the Facebook app events logger
    private void track(String eventName, JSONObject properties){
        // Mixpanel gets the event before the null check, so a null event name still reaches
        // Mixpanel but skips Answers and Facebook.
        this.mixpanel.track(eventName, properties);
        if (eventName != null) {

            // Swallows any failure from Answers or Facebook, so analytics problems never reach the
            // caller.
            try {

                CustomEvent event = new CustomEvent(eventName);


                Bundle parameters = new Bundle();

                if (properties != null) {
                    Iterator<String> iter = properties.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value;
                        // A key whose value cannot be read is skipped, and the remaining keys are
                        // still copied.
                        try {
                            value = properties.get(key);

                            // Every value is flattened to text for the string-only attribute APIs,
                            // so the boolean false becomes "false" and a nested object becomes its
                            // JSON text.
                            String valueString = String.valueOf(value);

                            parameters.putString(key, valueString);

                            event.putCustomAttribute(key, valueString);

                        } catch (JSONException e) {

                        }
                    }

                }

                Answers.getInstance().logCustom(event);

                // Without a context only Mixpanel and Answers receive the event.
                if (mContext != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    if (logger != null) {
                        logger.logEvent(eventName, parameters);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    public void trackDiscountPrompt(DiscountPromptAction action){
        try {
            JSONObject props = new JSONObject();
            // Sends the action's getName label, whereas trackSwipe, trackProfileEdit and
            // trackMoreLikes send the enum constant's name().
            props.put("Action", action.getName());
            track("Discount prompt", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackAccountVerification(AccountVerification action){
        try {
            JSONObject props = new JSONObject();
            props.put("Action", action.getName());
            track("Account Verification", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }


    public void notificationAvailable(){
        InAppNotification notification = mixpanel.getPeople().getNotificationIfAvailable();

        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();

        }
    }

    public void trackPremiumAction(PremiumAction action){
        try {
            JSONObject props = new JSONObject();
            props.put("Action", action.getName());
            track("Premium Account", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }
    public void trackSomeoneLikedYouPrompt(SomeoneLikedYourAction action){
        try {
            JSONObject props = new JSONObject();
            props.put("Action", action.getName());
            track("Unlock User Prompt", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackOutOfLikes(OutOfLikesAction action){
        try {
            JSONObject props = new JSONObject();
            props.put("Action", action.getName());
            track("Out Of Likes", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackSwipe(SwipeType type, SwipeAction action, SwipeSource source){

        try {
            JSONObject props = new JSONObject();
            // name() gives the constant identifier, so MoreLikesSource.RateUs would be sent as
            // "RateUs" and not as its "Rate us" label.
            props.put("Type", type.name());
            props.put("Action", action.name());
            props.put("Source", source.name());
            // This event always carries "Logged in" as false.
            props.put("Logged in", false);
            track("Swipe", props);

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackProfileEdit(ProfileEditAction profileEditAction){

        try {
            JSONObject props = new JSONObject();
            props.put("Action", profileEditAction.name());
            track("Profile Edit", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }

    }
    public void trackOnboardingContinue(){

        try {
            JSONObject props = new JSONObject();
            props.put("Action", "Continue");
            track("Onboarding", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }

    }

    public void trackOnboardingShow(){
        try {
            JSONObject props = new JSONObject();
            props.put("Action", "Appear");
            track("Onboarding", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }

    }

    public void trackMoreLikes(MoreLikesSource source){
        try {
            JSONObject props = new JSONObject();
            // Sends the constant name, so the source is recorded as "TwitterFollow" and not as
            // "Twitter follow".
            props.put("Source", source.name());

            track("More Likes", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackReport(String partnerId){
        try {
            JSONObject props = new JSONObject();
            props.put("UserId", partnerId);

            track("Report", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }
    }

    public void trackUnmatch(String partnerId){
        try {
            JSONObject props = new JSONObject();
            props.put("PartnerId", partnerId);

            track("Unmatch", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }
    }

    public void initPush(String senderId){
        // Registers the given sender id with Mixpanel People so it can handle push notifications.
        this.mixpanel.getPeople().initPushHandling(senderId);
    }

    public void trackSignInPrompt(boolean loggedIn, SignInOption option, SignInPromptSource source){
        try {
            JSONObject props = new JSONObject();
            props.put("Source", source.name());
            props.put("Option", option.name());
            // A completed login is recorded as "Login", and anything else is recorded as "Cancel".
            if (loggedIn)
                props.put("Action", "Login");
            else
                props.put("Action", "Cancel");


            track("Sign In", props);

        } catch (JSONException e) {
            Log.e("Mixpanel", "Unable to add properties to JSONObject", e);
        }
    }

    public void registerUser(){
        // Reads the locally cached user; both identify calls use its userId so that events and the
        // People profile attach to the same person.
        CurrentUser user = CurrentUser.getCurrentUser(mContext);
        // If identification throws, the failure is ignored and the profile properties are still
        // sent.
        try{
            mixpanel.identify(user.userId);
            mixpanel.getPeople().identify(user.userId);
            MyLog.d("Mixpanel", "Identified"+user.userId);

        } catch (Exception e){

        }
        try {
            JSONObject props = new JSONObject();
            props.put("age", user.age);
            props.put("premium", user.premium);
            props.put("Logged in", user.isLoggedIn());
            if (user.userId != null)
                props.put("uerId", user.userId);

            // $name uses name unless it is null or the literal text "null", in which case it falls
            // back to firstName. For example, name "null" with firstName "Ann" sets both $name and
            // firstName to "Ann", and if both are missing neither key is set.
            if (user.name != null){
                if (!user.name.equals("null")) {
                    props.put("$name", user.name);
                    if (user.firstName != null)
                        props.put("firstName", user.firstName);
                    else
                        props.put("firstName", user.name);
                }
                else{
                    if (user.firstName != null) {
                        props.put("$name", user.firstName);
                        props.put("firstName", user.firstName);
                    }
                }
            } else{
                if (user.firstName != null) {
                    props.put("$name", user.firstName);
                    props.put("firstName", user.firstName);
                }
            }

            if (user.email != null)
                props.put("$email", user.email);

            // Merges these properties into the identified user's People profile.
            mixpanel.getPeople().set(props);
            MyLog.d("Mixpanel", "registered successful");

        } catch (JSONException e) {
            Log.e("MYAPP", "Unable to add properties to JSONObject", e);
        }
    }

}

/*
 * Screen where a user earns extra likes by doing tasks such as tapping, rating, following,
 * tweeting, posting, liking the Facebook page, or upgrading. Each button records the source
 * through MixpanelWrapper, starts its flow, and on completion registers the task with the server
 * and highlights the button. updateUI fetches the profile again and redraws the usage text, reset
 * countdown and task highlights from roleProperties. A Timer refreshes the countdown every second
 * until onDestroy. responseState records which external flow is open, so onActivityResult sends
 * the result to the Facebook callback manager, the upgrade purchase helper, or the Like button
 * handling.
 */
package com.selnovia.colordatingnew;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class MoreLikes extends AppCompatActivity {


    private CurrentUser currentUser;
    private Timer timer;
    private LikeManager likeManager;
    private MixpanelWrapper mixpanel;
    /**
     * Set just before an external flow starts, read by onActivityResult, then reset to None.
     */
    private ActivityResponse responseState = ActivityResponse.None;
    private GoogleApiClient client;

    /**
     * Called from the Timer thread, so the view update is posted to the UI thread; does nothing
     * while resetTime is null.
     */
    public void updateTime(){
        if (this != null && currentUser.resetTime != null){
            // run on ui
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView timeText = ((TextView) findViewById(R.id.time_text));
                    timeText.setText(currentUser.getResetTime());

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void updateUI(){
        // The profile loads asynchronously and the views are only touched in onSuccess.
        currentUser.syncDownProfile(new ProfileCallback() {
            @Override
            public void onSuccess(User user) {
                // Premium users see a VIP message and no countdown, and the upgrade button is
                // highlighted.
                if (currentUser.premium) {
                    ((TextView) findViewById(R.id.used_text)).setText("You're on an VIP account");
                    ((TextView) findViewById(R.id.time_text)).setVisibility(View.GONE);
                    highlightButton(findViewById(R.id.check_it_out_btn));
                }
                else{
                    ((TextView) findViewById(R.id.used_text)).setText("You've used " + user.likeUsed + "/" + user.likeLimit + " Likes");
                    updateTime();
                }
                // The countdown shows only for non-premium users who have used at least one like;
                // with likeUsed 0 it stays hidden.
                if (user.likeUsed < 1 || currentUser.premium){
                    ((TextView) findViewById(R.id.get_more_likes_in)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.time_text)).setVisibility(View.GONE);
                }
                else{
                    ((TextView) findViewById(R.id.get_more_likes_in)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.time_text)).setVisibility(View.VISIBLE);
                }

                // Each completed task name in roleProperties highlights its button; highlights are
                // added here but never removed.
                if (user.roleProperties != null) {
                    if (user.roleProperties.contains("has_pressed_button")) {
                        highlightButton(findViewById(R.id.tap_button));
                    }
                    if (user.roleProperties.contains("has_rated")){
                        highlightButton(findViewById(R.id.rate_button));
                    }

                    if (user.roleProperties.contains("has_followed_twitter")){
                        highlightButton(findViewById(R.id.follow_button));
                    }
                    if (user.roleProperties.contains("has_tweeted")){
                        highlightButton(findViewById(R.id.tweet_button));
                    }
                    if (user.roleProperties.contains("has_fb_posted")){
                        highlightButton(findViewById(R.id.post_button));
                    }

                }

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_more_likes);
        Style.setupToolbarTitle(this, "Get More Likes", true);
        ((TextView) findViewById(R.id.get_more_likes_in)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.time_text)).setVisibility(View.GONE);

        currentUser = CurrentUser.getCurrentUser(this);
        // Runs on the Timer's background thread, first at once (delay 0) and then every 1000 ms.
        TimerTask myTask = new TimerTask() {
            public void run() {
                updateTime();
            }
        };

        timer = new Timer();
        timer.schedule(myTask,0, 1000);
        mixpanel = new MixpanelWrapper(this);

        likeManager = new LikeManager(this);

        updateUI();

        findViewById(R.id.tap_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.General);
                // Tapping counts as the task itself, so it registers at once without any external
                // flow.
                registerTask("has_pressed_button", v);
                updateUI();
            }
        });

        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.RateUs);
                // The task is registered only when the review flow reports success; a cancel does
                // nothing.
                likeManager.showAskReview(new LikeManagerCallback() {
                    @Override
                    public void onSuccess() {
                        registerTask("has_rated", v);
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                // This refresh does not wait for the dialog; registerTask's callback refreshes
                // again once registration finishes.
                updateUI();
            }
        });

        findViewById(R.id.follow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.TwitterFollow);

                // Registers the follow task through CurrentUser directly and only highlights the
                // button on success; no follow screen is opened here.
                currentUser.registerTask("has_followed_twitter", new com.selnovia.colordatingnew.Callback() {
                    @Override
                    public void onSuccess() {
                        highlightButton(v);
                    }

                });
                updateUI();
            }
        });

        findViewById(R.id.tweet_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.Tweet);
                likeManager.showTweetCompose(new LikeManagerCallback() {
                    @Override
                    public void onSuccess() {
                        registerTask("has_tweeted", v);
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                updateUI();
            }
        });

        // Captures the activity for the anonymous listeners below, where this refers to the
        // listener.
        final MoreLikes likes = this;
        findViewById(R.id.post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.FacebookPost);
                // Must be set before the share opens so that onActivityResult forwards the result
                // to the Facebook callback manager; both outcomes reset it.
                responseState = ActivityResponse.FacebookResponse;
                likeManager.showFBShare(likes, new LikeManagerCallback() {
                            @Override
                            public void onSuccess() {
                                registerTask("has_fb_posted", v);
                                responseState = ActivityResponse.None;

                            }

                            @Override
                            public void onCancel() {
                                responseState = ActivityResponse.None;

                            }

                        }

                );
                updateUI();
            }
        });

        findViewById(R.id.check_it_out_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mixpanel.trackMoreLikes(MoreLikesSource.Premium);
                // Marks the purchase flow so that its activity result goes to the upgrade dialog's
                // helper; onActivityResult resets the flag afterwards.
                responseState = ActivityResponse.UpgradeResponse;
                likeManager.showUpgradeActivity(currentUser, likes);

            }
        });

        LikeView likeView;

        likeView = (LikeView) findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        // Points the Like button at the page id in Global.fbPage; its result comes back through
        // the default branch of onActivityResult.
        likeView.setObjectIdAndType(
                Global.fbPage,
                LikeView.ObjectType.OPEN_GRAPH);

        // Built here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void highlightButton(View view){
        // The cast assumes every view passed in is a Button.
        Button button = (Button) view;
        button.setBackgroundResource(R.drawable.like_button_filled);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Highlights the button and refreshes on both success and cancel from LikeManager.
     */
    private void registerTask(final String taskName, final View v){

        likeManager.registerTask(taskName, currentUser, new LikeManagerCallback() {
            @Override
            public void onSuccess() {
                highlightButton(v);
                updateUI();
            }

            @Override
            public void onCancel() {

                highlightButton(v);
                updateUI();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes the result by the flow recorded in responseState; with no flow recorded, the
        // result is treated as coming from the Like button.
        if (responseState == ActivityResponse.FacebookResponse){
            if (likeManager != null && likeManager.callbackManager != null){
                likeManager.callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (responseState == ActivityResponse.UpgradeResponse){
            if (likeManager != null && likeManager.upgradeDialog != null
                    && likeManager.upgradeDialog.mHelper != null){
                likeManager.upgradeDialog.mHelper.handleActivityResult(requestCode,
                        resultCode, data);
            }

        }else {
            // Result of the Facebook like button
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // A missing extras bundle throws, and the catch below ignores that result.
                    Bundle results = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                    if (results != null)
                    {
                        boolean like = results.getBoolean("object_is_liked");
                        if (like){
                            mixpanel.trackMoreLikes(MoreLikesSource.FacebookLike);
                            // Only a result reporting the page as liked tracks the event and
                            // registers has_liked_fb, then refreshes the screen on success.
                            currentUser.registerTask("has_liked_fb", new com.selnovia.colordatingnew.Callback() {
                                @Override
                                public void onSuccess() {
                                    updateUI();
                                }

                            });
                        }
                    }
                }
                catch (Exception e){}
            }
        }
        // Cleared after every result so that a later result with no flow recorded falls through to
        // the Like button branch.
        responseState = ActivityResponse.None;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further countdown ticks from touching the views once the activity is
        // gone; purge drops the cancelled task.
        try {
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Built the same way in onStop, so the end call matches the view started here.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MoreLikes Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.selnovia.colordatingnew/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MoreLikes Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.selnovia.colordatingnew/http/host/path")
        );
        // The view is ended before the client disconnects, since end needs a connected client.
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

}

/*
 * Runs the card-swiping screen. It builds a SwipeDeck from cards fetched for a logged-in user, or
 * from an initial card query otherwise, and turns left and right swipes into skip and like
 * requests. A logged-out swipe opens the login prompt. A like that comes back over the limit leads
 * to a discount or out-of-likes dialog, whose buttons can earn extra likes by rating, posting or
 * tweeting. The responseState field records which flow started an outside activity, so that
 * onActivityResult can send the result to the matching callback manager.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.daprlabs.cardstack.SwipeDeck;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Swipe extends Fragment {

    /**
     * Request code used when opening the detail screen. onActivityResult checks it first, so any
     * other flow that returns with this same code would be handled as a detail result.
     */
    public static int SWIPE_REQUEST_ID = 3132;

    View rootView;

    SwipeDeck mCardStack;

    LoginHelper loginHelper;
    Context mContext;
    private ProgressManager progressManager;
    private LikeManager likeManager;

    Configuration configuration;

    /**
     * Set just before the login, upgrade or Facebook share flows start. It picks where
     * onActivityResult forwards any result whose code is not SWIPE_REQUEST_ID.
     */
    private ActivityResponse responseState = ActivityResponse.None;


    /**
     * Replaced by a fresh CurrentUser.getCurrentUser result whenever fetched cards arrive. The
     * swipe callbacks read login state, main photo and reset time from this field.
     */
    CurrentUser user;

    /**
     * Holds the one pending retry. Each timeOut call replaces it, and onDestroy cancels it.
     */
    public Timer timer;

    /**
     * Cancels any earlier timer before scheduling a new one, so repeated calls leave only the
     * latest retry pending. Being synchronized keeps two threads from interleaving the cancel and
     * the replace.
     */
    synchronized public void timeOut() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask action = new TimerTask() {
            @Override
            public void run() {
                // Retry fetching if the progress dialog is still shown after the delay
                if (progressManager.isShowing()) {
                    // This runs on the Timer's background thread; fetchCards moves its UI work
                    // onto the UI thread itself, so it can be called from here.
                    fetchCards();
                }
            }
        };

        // The delay is in milliseconds: 4 * 1000 = 4000 ms, which is four seconds.
        timer.schedule(action, 4 * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be inflated before updateButtonVisibility below, which looks up both buttons in
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_swipe, container, false);
        mContext = getContext();


        // A successful login fetches the user's cards. A cancelled login falls back to the initial
        // card query so the deck still gets filled. A failed login leaves the deck unchanged.
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onSuccess() {
                fetchCards();
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {
                user.queryInitialCard(new CardsCallback() {
                    @Override
                    public void onSuccess(ArrayList<Card> cards) {
                        createCardStackWithCards(cards);
                    }
                });
            }
        };

        loginHelper = new LoginHelper(getContext(), this, loginCallback);
        likeManager = new LikeManager(getContext());
        // progressManager has to exist before any fetchCards call, because fetchCards shows the
        // dialog straight away.
        progressManager = new ProgressManager(getContext());
        configuration = new Configuration(getContext());
        configuration.syncDown();
        // Passing null hides both buttons until a non-empty card list arrives.
        updateButtonVisibility(null);

        MixpanelWrapper mixpanel = new MixpanelWrapper(this.getContext());
        mixpanel.notificationAvailable();

        Button btn = (Button) rootView.findViewById(R.id.skip_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MixpanelWrapper(getContext()).trackSwipe(SwipeType.Skip, SwipeAction.Button, SwipeSource.Main);
                // mCardStack is assigned further down, but the listener reads the field only when
                // clicked, so the deck is set by the time a press can happen.
                mCardStack.swipeTopCardLeft(300);

            }
        });

        btn = (Button) rootView.findViewById(R.id.like_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MixpanelWrapper(getContext()).trackSwipe(SwipeType.Like, SwipeAction.Button, SwipeSource.Main);
                mCardStack.swipeTopCardRight(300);
            }
        });

        mCardStack = (SwipeDeck) rootView.findViewById(R.id.swipe_deck);
        mCardStack.setHardwareAccelerationEnabled(true);

        user = CurrentUser.getCurrentUser(this.getContext());
        user.syncDownProfile(null);
        // Logged-in users get their own card query with a progress dialog. Everyone else gets the
        // initial card list, with no dialog.
        if (user.isLoggedIn()) {
            fetchCards();
        } else {
            user.queryInitialCard(new CardsCallback() {
                @Override
                public void onSuccess(ArrayList<Card> cards) {
                    createCardStackWithCards(cards);
                }
            });

        }


        return rootView;
    }

    /**
     * Cancels the retry timer and releases each card's image through ColorHelper before dropping
     * the references. The try block covers the case where the deck is null or a child has no
     * imageView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null) {
                timer.cancel();
            }
            for (int i = 0; i < mCardStack.getChildCount(); ++i) {
                ImageView iv = (ImageView) mCardStack.getChildAt(i).findViewById(R.id.imageView);
                ColorHelper.releaseImageView(iv);
            }

            mCardStack = null;
            loginHelper = null;
        } catch (Exception e) {

        }
    }

    /**
     * Passes the card's plain fields as extras and the photo list as a serializable bundle entry.
     * It starts for a result under SWIPE_REQUEST_ID so that the detail screen can ask for a like
     * or skip when it returns.
     */
    public void cardTapped(Card card) {

        Intent i = new Intent(getContext(), CardDetail.class);
        i.putExtra("userId", card.userId);
        i.putExtra("about", card.about);
        i.putExtra("firstName", card.firstName);
        i.putExtra("age", card.age);
        i.putExtra("quote", card.quote);
        i.putExtra("verified", card.verified);

        i.putExtra("verified", card.verified);
        i.putExtra("distance", card.distance);

        Bundle information = new Bundle();
        information.putSerializable("photos", card.photos);
        i.putExtras(information);

        startActivityForResult(i, SWIPE_REQUEST_ID);
    }

    /**
     * Does nothing while the fragment has no activity. Otherwise, on the UI thread, it shows the
     * progress dialog, refreshes location and queries cards. Once the cards arrive it hides the
     * dialog, reloads the drawer profile and rebuilds the deck.
     */
    public void fetchCards() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressManager.showProgressDial("Fetching cards");
                    CurrentUser user = CurrentUser.getCurrentUser(mContext);
                    user.getLocation(getContext());
                    user.queryCards(new CardsCallback() {
                        @Override
                        public void onSuccess(ArrayList<Card> cards) {
                            Swipe.this.user = CurrentUser.getCurrentUser(mContext);
                            progressManager.hideProgressDial();
                            // An empty list still reaches createCardStackWithCards, which then
                            // hides the skip and like buttons.
                            if (cards.size() < 1) {
                                showNoMoreCards();
                            }
                            loadProfile();
                            createCardStackWithCards(cards);

                        }
                    });
                }
            });

        }

    }


    public void loadProfile() {
        if (getActivity() != null) {
            ((Drawer) getActivity()).loadProfile();
        }
    }

    /**
     * Results come from four places. The detail screen swipes the top card as its "swipe" extra
     * says. Login and Facebook share results go to their callback managers, and upgrade results go
     * to the upgrade dialog's helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.d("Activity", "Result");

        // An extra of "like" swipes the top card right and "skip" swipes it left. A missing
        // intent, a missing extra or any other value leaves the deck unchanged.
        if (requestCode == SWIPE_REQUEST_ID) {
            if (data != null) {
                String action = data.getStringExtra("swipe");
                if (action != null) {
                    if (action.equals("like")) {
                        mCardStack.swipeTopCardRight(300);
                    } else if (action.equals("skip")) {
                        mCardStack.swipeTopCardLeft(300);
                    }
                }
            }
        } else {
            if (responseState == ActivityResponse.LoginResponse) {
                if (loginHelper != null) {

                    if (loginHelper.callbackManager != null) {
                        loginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } else if (likeManager != null) {
                if (responseState == ActivityResponse.UpgradeResponse) {
                    if (likeManager.upgradeDialog != null && likeManager.upgradeDialog.mHelper != null) {
                        likeManager.upgradeDialog.mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                } else if (responseState == ActivityResponse.FacebookResponse && likeManager.callbackManager != null) {
                    likeManager.callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }

            // Reset after every result that is not from the detail screen, so a later, unrelated
            // result is not routed to the same manager.
            responseState = ActivityResponse.None;
        }

    }


    public void login() {
        // Set before the prompt opens so the login activity's result reaches
        // loginHelper.callbackManager.
        responseState = ActivityResponse.LoginResponse;
        loginHelper.showLoginPrompt(getActivity());
    }

    /**
     * The callbacks capture the same cards list the adapter shows, so each swipe position indexes
     * the card that was on top. Nothing is installed when mCardStack is null, for example after
     * onDestroy.
     */
    private void createCardStackWithCards(final ArrayList<Card> cards) {

        SwipeDeckAdapter adapter = new SwipeDeckAdapter(cards, this.getContext(), this);

        updateButtonVisibility(cards);

        if (mCardStack != null) {
            mCardStack.setAdapter(adapter);

            mCardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
                @Override
                public void cardSwipedLeft(int position) {
                    // A logged-out user gets the login prompt instead of a skip request. The log
                    // line below still runs either way.
                    if (user.isLoggedIn() == false) {
                        login();
                    } else {
                        new MixpanelWrapper(getContext()).trackSwipe(SwipeType.Skip, SwipeAction.Swipe, SwipeSource.Main);

                        // Kept in a final local so the asynchronous reply can name the card.
                        final Card card = cards.get(position);

                        user.swipeSkip(cards.get(position), new SwipeCallback() {

                            @Override
                            public void onSuccess(JSONObject status) {
                                try {
                                    // optInt returns 0 when "status" is missing, which matches
                                    // Normal, so no toast appears.
                                    int outcome = status.optInt("status");
                                    if (outcome == SwipeStatus.Matched.getValue()
                                            || outcome == SwipeStatus.AlreadyMatched.getValue()) {
                                        Toast.makeText(Swipe.this.getActivity(), "Matched with "
                                                + card.firstName + "!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    Log.i("MainActivity", "card was swiped left, position in adapter: " + position);
                }

                @Override
                public void cardSwipedRight(int position) {
                    // A like is sent only for a logged-in user who has a main photo. Otherwise the
                    // method returns after showing the login prompt or the photo warning, and the
                    // swipe is not tracked.
                    if (user.isLoggedIn() == false) {
                        login();
                        return;
                    } else {
                        if (user.mainPhoto() == null) {
                            Toast.makeText(Swipe.this.getActivity(), "Warning: You must upload at least one photo or these likes won't count.", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    new MixpanelWrapper(getContext()).trackSwipe(SwipeType.Like, SwipeAction.Swipe, SwipeSource.Main);

                    final Card card = cards.get(position);

                    user.swipeLike(cards.get(position), new SwipeCallback() {
                        @Override
                        public void onSuccess(JSONObject status) {
                            // Skips all handling if the fragment has lost its activity by the time
                            // the reply arrives, since toasts and dialogs need it.
                            if (getActivity() != null) {
                                try {
                                    int outcome = status.optInt("status");
                                    if (outcome == SwipeStatus.Matched.getValue()
                                            || outcome == SwipeStatus.AlreadyMatched.getValue()) {
                                        if (card.firstName != null) {
                                            Toast.makeText(Swipe.this.getActivity(), "Matched with "
                                                    + card.firstName + "!", Toast.LENGTH_LONG).show();
                                        }
                                    } else if (outcome == SwipeStatus.OverLimit.getValue()
                                            || outcome == SwipeStatus.Unkown.getValue()) {
                                        // Statuses OverLimit (5) and Unkown (6) refresh the
                                        // profile and count a meaningful action. They then show
                                        // the discount prompt if a discount is active and due, and
                                        // the out-of-likes prompt otherwise.
                                        user.syncDownProfile(null);
                                        DiscountManager discountManager = new DiscountManager(getContext());
                                        discountManager.increaseMeaningfulAction();

                                        if (discountManager.isDiscountActive() && discountManager.shouldBeShownDiscountPrompt()) {
                                            // Marked as shown before the dialog opens, so the next
                                            // over-limit like checks shouldBeShownDiscountPrompt
                                            // against this showing.
                                            discountManager.shownDiscountPrompt();
                                            showDiscountPrompt(user);
                                        } else {
                                            showOutOfLikesPrompt(user);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                        }
                    });

                }

                @Override
                public void cardsDepleted() {
                }

                @Override
                public void cardActionDown() {
                }

                @Override
                public void cardActionUp() {
                }
            });
        }
    }

    /**
     * Shows a progress dialog while likeManager records the completed task for the user. The
     * dialog is hidden on either success or cancel.
     */
    private void registerTask(String task) {

        progressManager.showProgressDial("Updating your profile.");

        likeManager.registerTask(task, user, new LikeManagerCallback() {
            @Override
            public void onSuccess() {
                progressManager.hideProgressDial();
            }

            @Override
            public void onCancel() {
                progressManager.hideProgressDial();
            }
        });

    }

    private void showDiscountPrompt(final CurrentUser user) {
        // Context and activity are captured when the dialog is built, and the click handlers use
        // these copies.
        final Context context = getContext();
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("You’re out of likes!");

        builder.setMessage("But the good news is we’re having a 10% discount on premium membership. Would you like to take a look?");

        // "Sure" sits in the negative-button slot. It sets UpgradeResponse before opening the
        // upgrade screen so the purchase result reaches the upgrade dialog's helper.
        builder.setNegativeButton("Sure", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (context != null) {
                    new MixpanelWrapper(context).trackDiscountPrompt(DiscountPromptAction.Sure);
                    responseState = ActivityResponse.UpgradeResponse;

                    likeManager.showUpgradeActivity(user, activity);
                }
            }
        });
        builder.setNeutralButton("Not right now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (context != null) {
                    new MixpanelWrapper(context).trackDiscountPrompt(DiscountPromptAction.NotNow);
                    // Declining the discount falls through to the regular out-of-likes dialog.
                    showOutOfLikesPrompt(user);
                }

            }
        });

        builder.setIcon(R.drawable.ic_simple_hearth);
        AlertDialog alert = builder.create();
        alert.show();

        LikeManager.centerDialog(alert, getContext());
    }

    /**
     * Buttons show only for a non-null, non-empty list. For example, null or size 0 gives
     * INVISIBLE and size 3 gives VISIBLE. INVISIBLE keeps their layout space.
     */
    private void updateButtonVisibility(ArrayList<Card> cards) {
        Button skipButton = (Button) rootView.findViewById(R.id.skip_button);
        Button likeButton = (Button) rootView.findViewById(R.id.like_button);

        int visibility = View.INVISIBLE;
        if (cards != null) {
            if (cards.size() != 0) {
                visibility = View.VISIBLE;
            }
        }

        skipButton.setVisibility(visibility);
        likeButton.setVisibility(visibility);
    }

    private void showOutOfLikesPrompt(final CurrentUser user) {
        final Context context = getContext();
        String resetTime = user.getResetTime();

        // A reset time containing "-" or "00:00:00" is replaced by "next hours" in the message.
        if (resetTime.contains("-")) {
            resetTime = "next hours";
        }
        if (resetTime.contains("00:00:00")) {
            resetTime = "next hours";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("You’re out of likes!");

        builder.setMessage("Your likes will refresh in " + resetTime + " or:");

        builder.setNegativeButton("Upgrade Account (Unlimited Likes)", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (context != null) {
                    new MixpanelWrapper(context).trackOutOfLikes(OutOfLikesAction.Premium);
                    responseState = ActivityResponse.UpgradeResponse;
                    likeManager.showUpgradeActivity(user, Swipe.this.getActivity());
                }
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (context != null) {
                    new MixpanelWrapper(context).trackOutOfLikes(OutOfLikesAction.Cancel);
                }

            }
        });

        ArrayList<String> roles = new ArrayList<String>();

        // Each task not yet in roleProperties becomes a candidate, and a null roleProperties makes
        // all three candidates. For example, roleProperties holding has_rated and has_tweeted
        // leaves only has_fb_posted, so index is always 0.
        if (user.roleProperties != null) {
            if (user.roleProperties.contains("has_rated") == false) {
                roles.add("has_rated");
            }
            if (user.roleProperties.contains("has_fb_posted") == false) {
                roles.add("has_fb_posted");
            }
            if (user.roleProperties.contains("has_tweeted") == false) {
                roles.add("has_tweeted");
            }
        } else {
            roles.add("has_rated");
            roles.add("has_fb_posted");
            roles.add("has_tweeted");
        }

        // One candidate is picked at random to fill the positive button. When all three tasks are
        // done the list is empty, and the dialog has only Upgrade and Cancel.
        if (roles.size() > 0) {
            try {
                Random generator = new Random();
                int index = generator.nextInt(roles.size());
                String role = roles.get(index);

                if (role.equals("has_rated")) {
                    builder.setPositiveButton("Rate us (+5 Likes)", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.ReviewPopUp);
                            showOutOfLikesReviewPrompt();
                        }
                    });

                } else if (role.equals("has_fb_posted")) {
                    builder.setPositiveButton("Post About Us (+80 Likes)", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.PostPopUp);
                            showOutOfLikesFBPrompt();
                        }
                    });
                } else if (role.equals("has_tweeted")) {
                    builder.setPositiveButton("Tweet About Us (+80 Likes)", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.TweetPopUp);
                            showTweetPrompt();
                        }
                    });
                }
            } catch (Exception e) {

            }
        }

        builder.setIcon(R.drawable.ic_simple_hearth);

        AlertDialog alert = builder.create();
        alert.show();

        LikeManager.centerDialog(alert, getContext());
    }

    private void showOutOfLikesFBPrompt() {
        // Captured because inside the click listener this refers to the listener, while
        // showFBShare needs the fragment.
        final Swipe swipe = this;
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Post About Us")
                .setMessage("Post on Facebook and get 80 more likes every day for free. You’ll get 10 fresh likes every 3 hours.")
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.Post);
                        // Set before the share starts so onActivityResult forwards the share
                        // result to likeManager.callbackManager.
                        responseState = ActivityResponse.FacebookResponse;

                        likeManager.showFBShare(swipe, new LikeManagerCallback() {
                            @Override
                            public void onSuccess() {
                                // The task is registered only after a completed share; a cancelled
                                // share records nothing.
                                registerTask("has_fb_posted");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.PostCancel);
                    }
                })
                .setIcon(R.drawable.ic_simple_hearth)
                .create();
        alertDialog.show();

        LikeManager.centerDialog(alertDialog, getContext());
    }

    private void showOutOfLikesReviewPrompt() {
        // A confirmed review registers has_rated, and a cancelled one is only tracked.
        likeManager.showAskReview(new LikeManagerCallback() {
            @Override
            public void onSuccess() {
                new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.Review);
                registerTask("has_rated");
            }

            @Override
            public void onCancel() {
                new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.ReviewCancel);
            }
        });
    }

    private void showTweetPrompt() {
        // A completed tweet registers has_tweeted, and a cancelled one is only tracked.
        likeManager.showTweetCompose(new LikeManagerCallback() {
            @Override
            public void onSuccess() {
                new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.Tweet);
                registerTask("has_tweeted");
            }

            @Override
            public void onCancel() {
                new MixpanelWrapper(getContext()).trackOutOfLikes(OutOfLikesAction.TweetCancel);
            }
        });
    }

    public void showNoMoreCards() {
        // The toast is skipped while the fragment has no activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "We're low on cards! Check back in a bit for more.", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Profile detail screen that first shows the data from its launch intent, then refreshes it from a
 * profile query for the same user id. Photos become fixed-size image views in a linear layout, and
 * the header, about text and distance label are filled from the fields. If the user is already a
 * match, a chat button opens the conversation and closes this screen. Otherwise, like and skip
 * buttons return a RESULT_OK intent to the caller carrying the swipe and the user's id and name.
 * onStop releases the images held by the photo views.
 */
package com.selnovia.colordatingnew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CardDetail extends AppCompatActivity {

    private String userId;
    private ArrayList<Photo> photos;
    private String age;
    private String firstName;
    private Double distance;
    private String about;
    private String quote;
    private User user;
    private LinearLayout layout;
    private Boolean verified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        Style.setupToolbarTitle(CardDetail.this, "Details", true);
        final CardDetail detail = this;

        this.userId = (String)this.getIntent().getSerializableExtra("userId");
        this.age = (String)this.getIntent().getSerializableExtra("age");
        this.firstName = (String)this.getIntent().getSerializableExtra("firstName");
        // A missing distance extra becomes 0.0, so the field is never null after this line.
        this.distance = this.getIntent().getDoubleExtra("distance", 0.0);
        this.about = (String)this.getIntent().getSerializableExtra("about");
        this.quote = (String)this.getIntent().getSerializableExtra("quote");
        this.photos = (ArrayList<Photo>)this.getIntent().getSerializableExtra("photos");
        this.verified = this.getIntent().getBooleanExtra("verified", false);
        Boolean isMatch = this.getIntent().getBooleanExtra("isMatch", false);
        Boolean hideButtons = this.getIntent().getBooleanExtra("hideButtons", false);

        // A null extra becomes an empty list so that setPhotos can read its size without a null
        // check.
        if (photos == null) {
            photos = new ArrayList<Photo>();
        }
        else {
            MyLog.d("Number of photos", String.valueOf(photos.size()));
        }

        this.layout = (LinearLayout)findViewById(R.id.linear);

        View verifiedView = findViewById(R.id.verified);
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        verifiedView.setVisibility(this.verified ? View.VISIBLE : View.INVISIBLE);

        final Button likeButton = (Button)findViewById(R.id.like_button);
        final Button skipButton = (Button)findViewById(R.id.skip_button);
        final Button chatButton = (Button)findViewById(R.id.chat_button);

        // The screen switches to chat mode if there is a stored match for this user id or the
        // caller set the isMatch flag.
        final Match match = Match.findItemByUserId(userId);
        if (match != null || isMatch){
            likeButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId != null) {
                        Intent intent = new Intent(detail, ChatMessages.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("about", about);
                        intent.putExtra("quote", quote);
                        intent.putExtra("age", age);
                        intent.putExtra("isMatch", true);
                        intent.putExtra("firstName", firstName);
                        // Only a stored match supplies a photo; a match known only through isMatch
                        // opens the chat without one.
                        if (match != null && match.photo != null) {
                            intent.putExtra("photo", match.photo);
                        }
                        startActivity(intent);
                        // Finishing here means Back from the chat skips this screen.
                        finish();
                    }
                }
            });
        }
        else {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MixpanelWrapper(detail).trackSwipe(SwipeType.Skip, SwipeAction.Button, SwipeSource.Detail);
                    // The result carries "swipe" set to "skip" (or "like" in the other button),
                    // plus userId and firstName when they are known. The launching activity
                    // receives it once this screen finishes.
                    Intent data = new Intent();
                    data.putExtra("swipe", "skip");
                    if (userId != null) {
                        data.putExtra("userId", userId);
                    }
                    if (firstName != null) {
                        data.putExtra("firstName", firstName);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MixpanelWrapper(detail).trackSwipe(SwipeType.Like, SwipeAction.Button, SwipeSource.Detail);
                    Intent data = new Intent();
                    data.putExtra("swipe", "like");
                    if (userId != null) {
                        data.putExtra("userId", userId);
                    }
                    if (firstName != null) {
                        data.putExtra("firstName", firstName);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        // Applied after the listeners are set, so it hides all three buttons whichever branch ran
        // above.
        if (hideButtons) {
            likeButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.INVISIBLE);
            chatButton.setVisibility(View.INVISIBLE);
        }

        // Shows the intent's photos immediately. loadData then fills in the intent's text and
        // starts the query that may replace both.
        this.setPhotos();
        this.loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Destroy cache from image views.
        for (int i = 0; i < this.layout.getChildCount(); i++) {
            try {
                ImageView iv = (ImageView)this.layout.getChildAt(i);
                ColorHelper.releaseImageView(iv);
            }
            catch (Exception e) {

            }
        }
    }

    public void setPhotos() {
        // Rebuilds only when the number of views differs from the number of photos. With equal
        // counts the existing views stay as they are, so a refresh with the same photo count does
        // not reload them.
        if (layout.getChildCount() != photos.size()) {
            layout.removeAllViews();

            for (int i = 0; i < photos.size(); i++) {
                ImageView imageView = new ImageView(this);
                // View ids equal the photo indices: 0, 1, 2 and so on.
                imageView.setId(i);
                imageView.setPadding(2, 2, 2, 2);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                Photo photo = photos.get(i);
                if (photo != null) {
                    // Loads the medium-size url, skipping the memory cache for both reading and
                    // writing, and shows the medium placeholder until the image arrives.
                    Picasso.with(this)
                            .load(photo.medium)
                            .fit()
                            .centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.drawable.placeholder_avatar_medium)
                            .fit()
                            .centerCrop()
                            .into(imageView);
                }
                else {
                    // A null entry still gets a view, showing the small placeholder, so the view
                    // count stays equal to the list size.
                    imageView.setImageResource(R.drawable.placeholder_avatar_small);
                }

                layout.addView(imageView);

                // Layout params are assigned only when the view is added, so the 600 by 600 size
                // is set after addView.
                if (imageView.getLayoutParams() != null) {
                    imageView.getLayoutParams().height = 600;
                    imageView.getLayoutParams().width = 600;
                }
            }
        }


    }

    public void loadData() {
        this.loadDescriptions();

        // The query callback replaces photos, first name, age and about, but not quote or
        // distance, then redraws the photos and the text.
        this.user = new User(this.userId);
        this.user.queryProfile(new ProfileCallback() {
            @Override
            public void onSuccess(User user) {
                photos = user.photos;
                firstName = user.firstName;
                age = user.age;
                about = user.about;

                setPhotos();
                loadDescriptions();
            }
        });
    }

    private void loadDescriptions() {

        TextView aboutTextView = (TextView) findViewById(R.id.about);
        TextView header = (TextView) findViewById(R.id.header);
        TextView distanceText = (TextView) findViewById(R.id.distance);

        // Age and first name
        if (firstName != null) {
            // A missing age or an age of "0" shows as a dash, so a name with age "0" reads "name,
            // -".
            String age =  this.age == null ? "-" : this.age.equals("0") ? "-" : this.age;
            header.setText(firstName + ", " + age);
        }
        else if (this.age != null) {
            // Without a first name, the header shows only the age; with neither, the header keeps
            // its layout text.
            header.setText(this.age);
        }

        // A null about leaves the text already shown, so a query result without it does not blank
        // the field.
        if (this.about != null) {
            aboutTextView.setText(this.about);
        }

        if (this.distance != null) {
            distanceText.setVisibility(View.VISIBLE);
            // An empty converted string hides the label; otherwise the label shows the converted
            // distance followed by " away".
            String calculatedDistance = MetricManager.getDistanceInLocalMetrics(this.distance, false);
            if (calculatedDistance.length() != 0) {
                distanceText.setText(calculatedDistance + " away");
            }
            else {
                distanceText.setVisibility(View.GONE);
            }
        }
        else {
            distanceText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {
            // back button on top
            case android.R.id.home: {
                onBackPressed();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}

/*
 * Screen for editing the signed-in user's profile. It reads the shared CurrentUser object, fills a
 * strip of photo thumbnails, four picker labels, three location radios and two range bars from it,
 * and writes changes back. Picker choices and radio clicks are saved locally straight away. The
 * about and quote text, the age range and the maximum distance are copied back in onPause, saved
 * locally and synced up. Photo upload, place picking, Facebook verification and the upgrade flow
 * each start another activity, and their results return through onActivityResult, where
 * profileState picks the helper for any request code not matched directly.
 */
package com.selnovia.colordatingnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONObject;

public class Profile extends AppCompatActivity implements View.OnClickListener{
    /**
     * Request code for the gallery picker. onActivityResult matches it and PLACE_PICKER_REQUEST by
     * value; any other code falls to the branch driven by profileState.
     */
    private static final int SELECT_PHOTO = 100;
    CurrentUser user;
    EditText about;
    EditText quote;
    /**
     * Set just before the Facebook login or the upgrade flow starts, so the default branch of
     * onActivityResult knows which helper gets the result. That branch resets it to None after
     * each unmatched result.
     */
    private ActivityResponse profileState = ActivityResponse.None;
    /**
     * Created only when verification starts; its callbackManager receives the login result
     * forwarded from onActivityResult.
     */
    private LoginHelper loginHelper;
    TextView seekingRace;
    TextView seekingGender;
    TextView myRace;
    TextView myGender;
    ProgressDialog uploadingProgress;
    RadioButton randomRadio;
    RadioButton nearbyRadio;
    RadioButton customRadio;
    RangeSeekBar seekbar;
    RangeSeekBar distanceRange;
    TableLayout tableLayout;
    TableRow verificationRow;
    LinearLayout verificationLayout;
    TextView verifiedLabel;
    TextView verifyAccountLabel;
    /**
     * Shows the upgrade flow for non-premium users; its upgradeDialog.mHelper receives the
     * forwarded purchase result.
     */
    private LikeManager likeManager;
    private final int PLACE_PICKER_REQUEST = 12002;
    TableRow distanceRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_profile);

        com.selnovia.colordatingnew.Style.setupToolbarTitle(this, "Edit Profile", true);

        // Other methods fetch the current user again rather than relying on this field, and the
        // field is reassigned after place picking and verification.
        user =  CurrentUser.getCurrentUser(this);
        // No callback is passed, so the widgets below are filled from the values the object holds
        // at this point.
        user.syncDownProfile(null);

        likeManager = new LikeManager(this);

        LinearLayout photoStrip = (LinearLayout)findViewById(R.id.linear);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Each thumbnail gets a third of the screen width and is 1.25 times as tall; on a
        // 1080-pixel-wide screen that is 360 by 450 pixels.
        final int width = size.x / 3;
        if (user.photos != null) {
            for (int i = 0; i < user.photos.size(); i++) {
                final Photo photo = user.photos.get(i);
                // Captured copy of the loop index so each click listener opens the popup for its
                // own photo; the same index becomes the view id.
                final int index = i;
                MyLog.d("photo_one", photo.medium);

                // Inflated without a parent, so the image may have no layout params; the size
                // below is applied only when they exist.
                View v = LayoutInflater.from(this).inflate(R.layout.profile_image, null);
                ImageView photoView = (ImageView) v.findViewById(R.id.profile_image);
                photoView.setId(i);
                photoView.setPadding(2, 2, 2, 2);
                photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (photoView.getLayoutParams() != null) {
                    photoView.getLayoutParams().width = width;
                    photoView.getLayoutParams().height = (int)(width * 1.25);
                }

                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopup(v, index);
                    }
                });


                // Picasso loads the medium-size URL in the background and shows the placeholder
                // until it arrives.
                Picasso.with(this)
                        .load(photo.medium)
                        .placeholder(R.drawable.placeholder_avatar_medium)
                        .into(photoView);
                photoStrip.addView(v);

            }
        }

        tableLayout = (TableLayout)findViewById(R.id.table_layoyt);
        verificationRow = (TableRow) findViewById(R.id.verification_row);
        verificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
        verifiedLabel = (TextView) findViewById(R.id.textView_verified);
        verifyAccountLabel = (TextView) findViewById(R.id.textView_verify_account);
        distanceRow = (TableRow) findViewById(R.id.distance_row);

        seekingRace = (TextView) findViewById(R.id.seeking_race);
        seekingRace.setOnClickListener(this);

        seekingGender = (TextView) findViewById(R.id.seeking_gender);
        seekingGender.setOnClickListener(this);

        myRace = (TextView) findViewById(R.id.my_race);
        myRace.setOnClickListener(this);

        myGender = (TextView) findViewById(R.id.my_gender);
        myGender.setOnClickListener(this);

        randomRadio = (RadioButton) findViewById(R.id.radio_random);
        nearbyRadio = (RadioButton) findViewById(R.id.radio_nearby);
        customRadio = (RadioButton) findViewById(R.id.radio_custom_location);

        randomRadio.setOnClickListener(this);
        nearbyRadio.setOnClickListener(this);
        customRadio.setOnClickListener(this);

        distanceRange = (RangeSeekBar) findViewById(R.id.distance_range);
        // UnitLocale converts the stored limits and the user's maximum into the display unit;
        // onPause converts the chosen maximum back to miles before storing it.
        distanceRange.setRangeValues(UnitLocale.convertDistance(CurrentUser.MIN_SEEK_RANGE).intValue(), UnitLocale.convertDistance(CurrentUser.MAX_SEEK_RANGE).intValue());
        distanceRange.setSelectedMaxValue(UnitLocale.convertDistance(user.maxSeekRange).intValue());
        TextView textViewDistance = (TextView) findViewById(R.id.textView_distance);
        textViewDistance.setText("Maximum Distance (" + UnitLocale.getDistanceUnit(false) + ")");

        seekbar = (RangeSeekBar) findViewById(R.id.seekbar);

        // The selected ages come from the user and the allowed limits from the CurrentUser
        // constants.
        seekbar.setSelectedMinValue(user.minSeekingAge);
        seekbar.setSelectedMaxValue(user.maxSeekingAge);
        seekbar.setRangeValues(CurrentUser.MIN_AGE, CurrentUser.MAX_AGE);

        // Density is cast to int before the multiply, so a fractional density is cut down first:
        // at density 2.625 the offset is 2 × 25 = 50 pixels.
        int offset = (int)getResources().getDisplayMetrics().density * 25;
        seekbar.getLayoutParams().width = size.x - offset;
        distanceRange.getLayoutParams().width = size.x - offset;
        verificationRow.getLayoutParams().width = size.x;
        // Same truncation as above with 30 as the factor, so density 3 gives 90 pixels.
        int verificationOffset = (int)getResources().getDisplayMetrics().density * 30;
        verificationLayout.getLayoutParams().width = size.x - verificationOffset;

        myRace = (TextView) findViewById(R.id.my_race);

        about = (EditText) findViewById(R.id.about);
        quote = (EditText) findViewById(R.id.quote);

        // Clicks on the two text fields only record an analytics event; their text is stored in
        // onPause.
        about.setOnClickListener(this);
        quote.setOnClickListener(this);
        verificationRow.setOnClickListener(this);
        verificationLayout.setOnClickListener(this);
        verifiedLabel.setOnClickListener(this);
        verifyAccountLabel.setOnClickListener(this);


        // Each label shows its list joined with commas; a null list leaves the layout's own text
        // in place.
        buildTextForTextView(seekingRace, user.seekingRace);
        buildTextForTextView(seekingGender, user.seekingGender);
        buildTextForTextView(myRace, user.myRace);
        buildTextForTextView(myGender, user.myGender);

        if (user.about != null) {
            about.setText(user.about);
        }

        if (user.quote != null) {
            quote.setText(user.quote);
        }

        // The radios and the distance row start out showing the stored location preference and
        // verification state.
        updateLocationPreferences(user);
        updateVerified();
    }

    /**
     * Resets to random with the distance row hidden, then switches to nearby or custom and shows
     * the row only when the stored string matches exactly; null or any other value stays on
     * random. Clicks call this afterwards, so the radios end up showing what was stored rather
     * than what was tapped.
     */
    private void updateLocationPreferences(CurrentUser user) {
        nearbyRadio.setChecked(false);
        customRadio.setChecked(false);
        randomRadio.setChecked(true);

        distanceRow.setVisibility(View.GONE);

        if (user.locationPreference != null) {
            if (user.locationPreference.equals("nearby")) {
                randomRadio.setChecked(false);
                customRadio.setChecked(false);
                nearbyRadio.setChecked(true);

                distanceRow.setVisibility(View.VISIBLE);
            } else if (user.locationPreference.equals("custom")) {
                randomRadio.setChecked(false);
                nearbyRadio.setChecked(false);
                customRadio.setChecked(true);

                distanceRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-reads the current user, so a flag changed by verifyAccount shows up. The icon and the
     * hint follow the verified flag, and the hint is empty once verified.
     */
    private void updateVerified() {
        CurrentUser user = CurrentUser.getCurrentUser(this);
        ImageView verifiedImage = (ImageView)findViewById(R.id.verified);
        verifiedImage.setImageResource(user.verified ? R.drawable.verified_account : R.drawable.not_verified_account);
        verifiedLabel.setText("Verified");
        verifyAccountLabel.setText(user.verified ? "" : "(verify account now)");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The upload item of this menu is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // Home acts like the back button, upload opens the gallery, and any other id goes to the
        // superclass, whose answer is returned.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.upload_from_library:
                showUploadPrompt();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void showUploadPrompt() {
        // A pick intent limited to image types; the chosen image returns to onActivityResult under
        // SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);

        // The gallery and place-picker results are matched by request code; every other code goes
        // to the default branch.
        switch (requestCode) {
            case SELECT_PHOTO:
                // The picked image is decoded, re-encoded as JPEG at quality 90 and uploaded from
                // memory. The dialog stays up until the upload succeeds or onPause dismisses it; an
                // image that can't be read or decoded closes it with a message.
                if(resultCode == RESULT_OK) {
                    uploadingProgress  = new ProgressDialog(this);
                    uploadingProgress.setTitle("Uploading");
                    uploadingProgress.setMessage("Processing...");
                    uploadingProgress.show();

                    // Uri of the chosen image, which the content resolver opens below.
                    Uri selectedImage = data.getData();

                    try {
                        final InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                        // The whole image is decoded into memory at full size. When it cannot be
                        // decoded, decodeStream returns null and the compress call throws into the
                        // catch below.
                        Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90,
                                bos);
                        // The JPEG bytes are wrapped in a stream so uploadPhoto reads them from
                        // memory rather than from the original Uri.
                        InputStream in = new ByteArrayInputStream(bos.toByteArray());
                        CurrentUser user = CurrentUser.getCurrentUser(this);
                        user.uploadPhoto(in, new PhotoUploadCallback() {
                            @Override
                            public void onSuccess() {
                                // If onPause has already cleared the dialog, dismiss throws and
                                // the empty catch skips the toast and the reload.
                                try {
                                    uploadingProgress.dismiss();
                                    uploadingProgress = null;
                                    Toast.makeText(Profile.this, "Upload Complete", Toast.LENGTH_LONG).show();
                                    // Restarting the screen rebuilds the thumbnail strip from the
                                    // updated photo list.
                                    reload();
                                } catch (Exception ex) {}
                            }
                        });

                    } catch (Exception ex) {
                        uploadingProgress.dismiss();
                        Toast.makeText(this, "Something gone wrong, please try again..", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case PLACE_PICKER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // A null place is ignored and the preference stays unchanged.
                    final Place place = PlacePicker.getPlace(data, this);
                    if (place != null) {
                        final CharSequence name = place.getName();
                        String toastMsg = String.format("Place: %s", name);
                        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();

                        // The chosen coordinates become the search centre and the preference
                        // becomes custom. Both are saved locally and synced up before the radios
                        // are refreshed to show custom with the distance row.
                        this.user = CurrentUser.getCurrentUser(this);
                        this.user.seekingLat = place.getLatLng().latitude;
                        this.user.seekingLon = place.getLatLng().longitude;
                        this.user.locationPreference = "custom";

                        this.user.saveLocalProfile();
                        this.user.syncUpProfile();
                        updateLocationPreferences(this.user);
                    }
                }
                break;
            default:
                // Results with any other request code are forwarded according to profileState: a
                // login result goes to the Facebook callback manager, and an upgrade result goes
                // to the billing helper.
                if (profileState == ActivityResponse.LoginResponse) {
                    if (loginHelper != null && loginHelper.callbackManager != null){
                        loginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                } else if (profileState == ActivityResponse.UpgradeResponse) {
                    if (likeManager != null && likeManager.upgradeDialog.mHelper != null) {
                        likeManager.upgradeDialog.mHelper.handleActivityResult(requestCode, resultCode, data);
                    }
                }
                // Reset even when nothing was forwarded, so only the first unmatched result after
                // each launch reaches a helper.
                profileState = ActivityResponse.None;
                break;
        }
    }

    /**
     * Replaces this screen with a fresh copy started by the same intent; the fresh copy rebuilds
     * every widget from the current user, and this instance's onPause still saves the edited
     * fields as it finishes.
     */
    public void reload() {
        finish();
        startActivity(getIntent());
    }

    /**
     * The upload item only logs. Delete removes the photo at the given index from the local list,
     * saves the profile and tells the photo to delete itself for the user.
     */
    public void showPopup(View v, final int index) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.profile_image_chooser, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.upload_from_library) {
                    MyLog.d("upload library", "library");
                } else if (item.getItemId() == R.id.delete) {
                    try {
                        // The index is the photo's position when the screen was built, and each
                        // delete reloads the screen, so positions stay aligned with the list.
                        Photo photo = user.photos.get(index);
                        user.photos.remove(index);
                        user.saveLocalProfile();
                        photo.delete(user);
                    } catch (Exception ex) {
                        // do nothing
                    } finally {
                        // In finally, so the screen reloads even when a step of the delete threw.
                        reload();
                    }
                }
                return true;
            }
        });
        popup.show();

    }

    /**
     * Joins the items' toString values with ", ": races 2 and 3 give "White, Black". An empty list
     * sets empty text, and a null list leaves the label unchanged.
     */
    public void buildTextForTextView(TextView textView, ArrayList selected) {
        if (selected != null) {
            StringBuilder sb = new StringBuilder();
            String delim = "";
            for (Object r : selected) {
                sb.append(delim).append(r.toString());
                delim = ", ";
            }
            textView.setText(sb);
        }
    }

    /**
     * Runs on every pause, including the finish inside reload. It closes the upload dialog, then
     * copies the text, the age range and the distance back into the current user, saves locally
     * and syncs up.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The field is cleared as well, so an upload that finishes later finds no dialog.
        if (uploadingProgress != null && uploadingProgress.isShowing())
            uploadingProgress.dismiss();

        uploadingProgress = null;

        CurrentUser currentUser = CurrentUser.getCurrentUser(this);

        currentUser.about = this.about.getText().toString();
        currentUser.quote = this.quote.getText().toString();

        currentUser.minSeekingAge = seekbar.getSelectedMinValue().intValue();
        currentUser.maxSeekingAge = seekbar.getSelectedMaxValue().intValue();

        // The bar holds the display unit, so its maximum is converted back to miles for storage.
        currentUser.maxSeekRange = UnitLocale.reconvertDistanceToMiles((double) distanceRange.getSelectedMaxValue().intValue());

        currentUser.saveLocalProfile();
        currentUser.syncUpProfile();
    }


    /**
     * Picker choices update the label and are saved locally only, leaving the server sync to
     * onPause. Location clicks end by showing the stored preference.
     */
    @Override
    public void onClick(View v) {
        final MixpanelWrapper mixpanel = new MixpanelWrapper(this);
        final CurrentUser currentUser =  CurrentUser.getCurrentUser(this);

        // Each picker opens with the current list preselected and returns the new list in its
        // callback.
        if (v == seekingRace) {
            final Picker picker = new Picker();
            picker.showRacePicker(this, currentUser.seekingRace, new RacePickerCallback() {
                @Override
                public void onSuccess(ArrayList<Race> selected) {
                    mixpanel.trackProfileEdit(ProfileEditAction.EditSeekingRace);
                    buildTextForTextView(seekingRace, selected);
                    currentUser.seekingRace = selected;
                    currentUser.saveLocalProfile();
                }
            });

        } else if (v == seekingGender) {
            final Picker picker = new Picker();
            picker.showGenderPicker(this, currentUser.seekingGender, new GenderPickerCallback() {
                @Override
                public void onSuccess(ArrayList<Gender> selected) {
                    mixpanel.trackProfileEdit(ProfileEditAction.EditSeekingGender);
                    buildTextForTextView(seekingGender, selected);
                    currentUser.seekingGender = selected;
                    currentUser.saveLocalProfile();
                }
            });

        } else if (v == myRace) {
            final Picker picker = new Picker();
            picker.showRacePicker(this, currentUser.myRace, new RacePickerCallback() {
                @Override
                public void onSuccess(ArrayList<Race> selected) {
                    mixpanel.trackProfileEdit(ProfileEditAction.EditRace);
                    buildTextForTextView(myRace, selected);
                    currentUser.myRace = selected;
                    currentUser.saveLocalProfile();
                }
            });

        } else if (v == myGender) {
            final Picker picker = new Picker();
            // This picker call passes an extra true flag that the seeking-gender picker does not.
            picker.showGenderPicker(this, currentUser.myGender, true, new GenderPickerCallback() {
                @Override
                public void onSuccess(ArrayList<Gender> selected) {
                    mixpanel.trackProfileEdit(ProfileEditAction.EditGender);
                    buildTextForTextView(myGender, selected);
                    currentUser.myGender = selected;
                    currentUser.saveLocalProfile();
                }
            });
        }  else if (v == randomRadio) {
            // Random needs no further input and is stored at once.
            currentUser.locationPreference = "random";
            currentUser.saveLocalProfile();
            updateLocationPreferences(currentUser);
        } else if (v == nearbyRadio){
            // When location access is denied, this asks for location and leaves the stored
            // preference as it was, so the refresh below sets the radios back to the stored
            // choice.
            if (currentUser.locationDenied(this)) {
                currentUser.getLocation(this);
            } else {
                currentUser.locationPreference = "nearby";
                currentUser.saveLocalProfile();
            }
            updateLocationPreferences(currentUser);
        } else if (v == customRadio) {
            // The radios are first restored to the stored preference, because custom is only
            // stored once the place picker returns a place.
            updateLocationPreferences(currentUser);
            // Only premium users reach the place picker; building its intent can throw, and the
            // exception's message is then shown.
            if (currentUser.premium) {
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                } catch (Exception e){
                    Toast.makeText(this, e != null ? e.getMessage() : "Something gone wrong. please contact with Color Dating support.", Toast.LENGTH_LONG).show();
                }
                updateLocationPreferences(currentUser);
            } else {
                // Set before the upgrade flow starts so its result is forwarded to the billing
                // helper.
                profileState = ActivityResponse.UpgradeResponse;
                likeManager.showUpgradeActivity(currentUser, this);
            }
        } else if (v == about) {
            mixpanel.trackProfileEdit(ProfileEditAction.EditAbout);
        } else if (v == quote) {
            mixpanel.trackProfileEdit(ProfileEditAction.EditQuote);
        } else if (v == verificationRow
                || v == verificationLayout // or verification layout
                || v == verifyAccountLabel
                || v == verifiedLabel
                ) {
            // Reads the verified flag from the field rather than fetching the user again; verified
            // accounts only see a toast.
            if (!user.verified) {
                // Kept so the callbacks below can use this activity as a Context, since this
                // inside them refers to the callback objects.
                final Context profile = this;
                // Set before login starts so the Facebook result reaching onActivityResult goes to
                // the login helper's callback manager.
                profileState = ActivityResponse.LoginResponse;
                loginHelper = new LoginHelper(this, this);
                loginHelper.getFacebookCredential(new FacebookCredentialCallback() {
                    @Override
                    public void onSuccess(String credential) {
                        user = CurrentUser.getCurrentUser(profile);
                        user.verifyAccount(credential, new VerifyCallback() {
                            @Override
                            public void onSuccess() {
                                new MixpanelWrapper(profile).trackAccountVerification(AccountVerification.Success);
                                updateVerified();
                                Toast.makeText(profile, "Your account has been verified.", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(JSONObject errorResponse) {
                                try {
                                    new MixpanelWrapper(profile).trackAccountVerification(AccountVerification.Fail);
                                    // The server's "error" text is shown when present; a missing
                                    // key or a null response throws and falls back to the generic
                                    // message.
                                    String errorMsg = errorResponse.getString("error");
                                    Toast.makeText(profile, errorMsg, Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                    Toast.makeText(profile, "Something gone wrong with your verification, please try again later.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        new MixpanelWrapper(profile).trackAccountVerification(AccountVerification.Cancel);
                        Toast.makeText(profile, "Facebook verification has been canceled.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        new MixpanelWrapper(profile).trackAccountVerification(AccountVerification.Error);
                        Toast.makeText(profile, error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Toast.makeText(this, "Your account is verified.", Toast.LENGTH_LONG).show();
            }
        }
    }
}

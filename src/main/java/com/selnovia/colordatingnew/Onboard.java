/*
 * Onboarding screen where a user picks their own gender and race and the gender and race they
 * seek, stored on the shared CurrentUser. onCreate sets up the local database and the crash,
 * ad-conversion, Mixpanel and Facebook SDKs. It then either sends a logged-in user on to Drawer or
 * logs the onboarding view. Each of the four selector buttons opens a Picker dialog whose callback
 * writes the new list to the user, saves it and relabels the button. Continue fills any still-null
 * choice with a default, saves, and opens Drawer.
 */
package com.selnovia.colordatingnew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Onboard extends AppCompatActivity implements View.OnClickListener {

	Button continueButton;
	CurrentUser user;
	private MixpanelWrapper mixpanel;

	Button myGenderButton;
	Button myRaceButton;
	Button seekingGenderButton;
	Button seekingRaceButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any schema change wipes the local Realm file instead of running a migration, so stored
		// data does not survive such a change.
		RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this)
			.deleteRealmIfMigrationNeeded()
			.build();
		Realm.setDefaultConfiguration(realmConfiguration);
		// Android requires window features to be requested before setContentView, or it throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_onboard);
		Fabric.with(this, new Crashlytics());
		AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
				Global.ACT_CONVERSION_ID,
				Global.ACT_DOWNLOAD_ID,
				"0.00", false);

		mixpanel = new MixpanelWrapper(this);
		mixpanel.registerUser();
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());

		user = CurrentUser.getCurrentUser(this);
		// A logged-in user gets a profile sync started with a null callback and is sent to Drawer,
		// yet onCreate still goes on to wire the buttons below.
		if (user.isLoggedIn()) {
			user.syncDownProfile(null);
			skip();
		} else {
			mixpanel.trackOnboardingShow();
		}



		FacebookSdk.sdkInitialize(getApplicationContext());

		continueButton = (Button) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(this);
		myGenderButton = (Button) findViewById(R.id.my_gender);
		myGenderButton.setOnClickListener(this);
		myRaceButton = (Button) findViewById(R.id.my_race);
		myRaceButton.setOnClickListener(this);
		seekingGenderButton = (Button) findViewById(R.id.seeking_gender);
		seekingGenderButton.setOnClickListener(this);
		seekingRaceButton = (Button) findViewById(R.id.seeking_race);
		seekingRaceButton.setOnClickListener(this);

		// Must run before the labels are set, because raceStrings and genderStrings iterate the
		// lists and would throw on a null one.
		setupDefaultValues();

		myRaceButton.setText(raceStrings(user.myRace));
		myGenderButton.setText(genderStrings(user.myGender));
		seekingRaceButton.setText(raceStrings(user.seekingRace));
		seekingGenderButton.setText(genderStrings(user.seekingGender));


	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Fills only choices that are still null, each with one default, and leaves existing picks
	 * untouched. Read through Picker, Gender(1) is the second gender entry, Race(2) the first race
	 * entry and Race(4) the third.
	 */
	private void setupDefaultValues() {
		if (user.seekingGender == null) {
			ArrayList<Gender> seekingGender = new ArrayList<Gender>();
			seekingGender.add(new Gender(1));
			user.seekingGender = seekingGender;
		}
		if (user.seekingRace == null) {
			ArrayList<Race> seekingRace = new ArrayList<Race>();
			seekingRace.add(new Race(2));
			user.seekingRace = seekingRace;
		}
		if (user.myGender == null) {
			ArrayList<Gender> myGender = new ArrayList<Gender>();
			myGender.add(new Gender(0));
			user.myGender = myGender;
		}
		if (user.myRace == null) {
			ArrayList<Race> myRace = new ArrayList<Race>();
			myRace.add(new Race(4));
			user.myRace = myRace;
		}

	}

	private void skip() {
		Intent i = new Intent(this, Drawer.class);
		startActivity(i);

	}

	/**
	 * Defaults are applied again before saving so none of the four choices is saved as null.
	 */
	private void continueNext() {
		setupDefaultValues();
		user.saveLocalProfile();
		Intent i = new Intent(this, Drawer.class);
		startActivity(i);
	}



	@Override
	public void onClick(final View v) {
		// Buttons are told apart by reference. Each picker callback replaces the whole list and
		// saves at once, so picks persist even if Continue is never pressed.
		if (v == continueButton) {
			mixpanel.trackOnboardingContinue();
			continueNext();
		} else if (v == myRaceButton) {
			Picker picker = new Picker();
			picker.showRacePicker(Onboard.this, user.myRace, new RacePickerCallback() {
				@Override
				public void onSuccess(ArrayList<Race> selected) {
					myRaceButton.setText(raceStrings(selected));
					user.myRace = selected;
					user.saveLocalProfile();
					MyLog.d("test", selected.toString());
				}
			});
		} else if (v == myGenderButton) {
			Picker picker = new Picker();
			// Own gender uses single-choice mode (true), so a tap leaves one gender; seeking
			// gender below uses the multi-choice overload.
			picker.showGenderPicker(Onboard.this, user.myGender, true, new GenderPickerCallback() {
				@Override
				public void onSuccess(ArrayList<Gender> selected) {
					myGenderButton.setText(genderStrings(selected));
					user.myGender = selected;
					user.saveLocalProfile();
					MyLog.d("test", selected.toString());
				}
			});
		} else if (v == seekingRaceButton) {
			Picker picker = new Picker();
			picker.showRacePicker(Onboard.this, user.seekingRace, new RacePickerCallback() {
				@Override
				public void onSuccess(ArrayList<Race> selected) {
					seekingRaceButton.setText(raceStrings(selected));
					user.seekingRace = selected;
					user.saveLocalProfile();
					MyLog.d("test", selected.toString());
				}
			});
		} else if (v == seekingGenderButton) {
			Picker picker = new Picker();
			picker.showGenderPicker(Onboard.this, user.seekingGender, new GenderPickerCallback() {
				@Override
				public void onSuccess(ArrayList<Gender> selected) {
					seekingGenderButton.setText(genderStrings(selected));
					user.seekingGender = selected;
					user.saveLocalProfile();
					MyLog.d("test", selected.toString());
				}
			});
		}
	}

	/**
	 * The delimiter is empty only before the first entry, so [a, b] gives "a, b" and an empty list
	 * an empty builder, which setText takes as a CharSequence.
	 */
	private StringBuilder raceStrings(ArrayList<Race> selected) {
		StringBuilder sb = new StringBuilder();
		String delim = "";
		for (Race r : selected) {
			sb.append(delim).append(r.toString());
			delim = ", ";
		}
		return sb;
	}
	private StringBuilder genderStrings(ArrayList<Gender> selected) {
		StringBuilder sb = new StringBuilder();
		String delim = "";
		for (Gender g : selected) {
			sb.append(delim).append(g.toString());
			delim = ", ";
		}
		return sb;
	}

}

/*
 * Shows the signed-in user's photo and first name and opens the profile, more-likes and settings
 * screens from its buttons. Each time its view is created it also puts its own logout handler into
 * the static AppSettings.logoutCallback. That handler sends the user to onboarding when
 * AppSettings reports a logout, so the most recently created fragment is the one that reacts.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingsFragment extends Fragment {
    private Button editButton;
    private Button moreLikesButton;
    private Button sendFeedbackButton;
    private CircleImageView profileImage;
    private TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        editButton = (Button) rootView.findViewById(R.id.edit_profile_button);
        moreLikesButton = (Button) rootView.findViewById(R.id.get_more_likes_button);
        sendFeedbackButton = (Button) rootView.findViewById(R.id.feedback_button);
        profileImage = (CircleImageView) rootView.findViewById(R.id.profile_image);
        nameText = (TextView) rootView.findViewById(R.id.name_text);

        final CurrentUser currentUser = CurrentUser.getCurrentUser(getContext());
        // The placeholder covers users with no photo. When a medium photo exists, the image is
        // cleared and Picasso shows its own placeholder until the download finishes.
        profileImage.setImageResource(R.drawable.placeholder_avatar_medium);
        if ((currentUser.mainPhoto() != null) && (currentUser.mainPhoto().medium != null)) {
            profileImage.setImageResource(0);
            Picasso.with(getContext())
                    .load(currentUser.mainPhoto().medium)
                    .placeholder(R.drawable.placeholder_avatar_medium)
                    .noFade()
                    .into(profileImage);
        }
        // Without a first name the layout's default text stays in place.
        if (currentUser.firstName != null) {
            nameText.setText(currentUser.firstName);
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getActivity(), Profile.class);
                startActivity(profileIntent);
            }
        });

        moreLikesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreLikesIntent = new Intent(getActivity(), MoreLikes.class);
                startActivity(moreLikesIntent);
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the field name, this button opens AppSettings, which is also where
                // logout is reported back through logoutCallback.
                Intent settingsIntent = new Intent(getActivity(), AppSettings.class);
                startActivity(settingsIntent);
            }
        });

        // This overwrites any handler set by an earlier fragment instance, so only the latest
        // view's fragment receives logouts.
        AppSettings.logoutCallback = new UserLogoutCallback() {
            @Override
            public void onSuccess() {
                showOnboard();
            }
        };

        return rootView;
    }

    private void showOnboard() {
        Activity activity = getActivity();
        // The logout can arrive after this fragment is detached, when getActivity() is null; in
        // that case nothing is started.
        if (activity != null) {
            Intent onboardIntent = new Intent(activity, Onboard.class);
            // Clearing the task and starting a new one removes every signed-in screen, so Back
            // cannot return to them after logout.
            onboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(onboardIntent);
        }
    }
}

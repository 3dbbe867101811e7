/*
 * Shows the users who liked the current user, in one of two layouts picked from the premium flag
 * each time the view is created. Premium users get a list filled by fetchLikes, which shows either
 * an empty panel or the list and calls readNotifications once likes arrive. Other users get a like
 * counter and a button that opens a full-screen upgrade dialog. Tapping a row starts CardDetail
 * for a result, and onActivityResult turns a returned "like" or "skip" into a swipe call followed
 * by a refetch. The list views used by fetchLikes are looked up only in the premium layout.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class LikeFragment   extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Request code for CardDetail; onActivityResult matches on it to tell card results apart from
     * all other results.
     */
    public static int CARD_ACTIVITY = 12445;
    private CurrentUser currentUser;
    private Context context;
    private LikesAdapter likesAdapter;
    /**
     * Stays false in the non-premium layout, where fetchLikes is never called, and stays false
     * while the first fetch has not answered.
     */
    private Boolean hasLoadedOnce = false;
    private ListView listView;
    /**
     * Built by showUpgradeDialog; onActivityResult asks its mHelper about request codes other than
     * CARD_ACTIVITY.
     */
    public UpgradeDialog upgradeDialog;

    /**
     * Captured in onAttach and used as the upgrade dialog's owner; stays null when the attached
     * context is not an Activity.
     */
    private Activity mHostActivity;

    /**
     * Found only in the premium layout; fetchLikes toggles empty and content so one of them is
     * visible.
     */
    LinearLayout empty;
    LinearLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Read once here and reused by fetchLikes and by the swipe calls in onActivityResult.
        currentUser = CurrentUser.getCurrentUser(getContext());
        context = getContext();
        View rootView;
        MyLog.d("checkpoint the second",String.valueOf(currentUser.premium));
        // The layout is chosen once per view creation, so a change to premium shows only after the
        // view is rebuilt.
        if(currentUser.premium) {
            rootView = inflater.inflate(R.layout.fragment_activity, container, false);
            TextView title = (TextView) rootView.findViewById(R.id.no_notifications_yet);
            TextView subtitle = (TextView) rootView.findViewById(R.id.keep_using);
            empty = (LinearLayout) rootView.findViewById(R.id.empty);
            content = (LinearLayout) rootView.findViewById(R.id.content);

            // Starts hidden; only a fetch that returns zero likes makes it visible.
            empty.setVisibility(View.GONE);
            title.setText("No one has liked you yet");
            subtitle.setText("Keep using the app. When a user swipes on you, you'll be able to see them here");

            listView = (ListView) rootView.findViewById(R.id.all_list);
            listView.setOnItemClickListener(this);
            // Loads right away; hasLoadedOnce becomes true only when this request answers.
            fetchLikes();


        }else {
            rootView = inflater.inflate(R.layout.fragment_likes, container, false);
            final TextView textView = (TextView) rootView.findViewById(R.id.someone_liked_you);
            // The count arrives asynchronously. The text is first set to the generic question and
            // replaced only for a positive count: 1 gives "1 Person Like You" and 3 gives "3
            // People Like You".
            currentUser.likesCounter(new LikesCounterCallback() {
                @Override
                public void onSuccess(int likesCounter) {
                    textView.setText("Someone Liked You?");
                    if(likesCounter > 0) {
                        textView.setText(String.valueOf(likesCounter) + (likesCounter == 1 ? " Person" : " People") + " Like You");
                    }
                }
            });
            Button upgradeButton = (Button) rootView.findViewById(R.id.see_who_liked_you);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpgradeDialog();
                }
            });
        }

        return rootView;
    }

    /**
     * Refetches only after an earlier load has answered, empty or not. Before that, calls are
     * ignored.
     */
    public void refresh() {
        if(hasLoadedOnce) {
            fetchLikes();
        }
    }

    /**
     * Each non-empty answer installs a new LikesAdapter over the returned list, so onItemClick
     * reads positions from the most recently installed adapter.
     */
    private void fetchLikes() {
        currentUser.fetchLikes(new LikeCallback() {
            @Override
            public void onSuccess(ArrayList<LikeItem> likes) {
                // Zero likes shows the empty panel and leaves any earlier adapter in place behind
                // the hidden content.
                if(likes.size() > 0) {
                    empty.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    likesAdapter = new LikesAdapter(context, likes);
                    listView.setAdapter(likesAdapter);
                    likesAdapter.notifyDataSetChanged();

                    // Runs only when at least one like is shown. It uses a fresh CurrentUser
                    // lookup and passes a null callback.
                    CurrentUser.getCurrentUser(context).readNotifications(null);
                }else{
                    empty.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                }
                hasLoadedOnce = true;
            }
        });
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's partnerId is sent to CardDetail as the userId extra.
        LikeItem item = likesAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), CardDetail.class);
        intent.putExtra("userId", item.realmGet$partnerId());
        Bundle information = new Bundle();
        intent.putExtras(information);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with CARD_ACTIVITY.
        startActivityForResult(intent, CARD_ACTIVITY);
    }

    /**
     * Binds LikeItem rows to the messaging-channel row layout. That layout's topic, description
     * and unread views show a like's text, its relative time and its read state.
     */
    public class LikesAdapter extends ArrayAdapter<LikeItem> {

        private ArrayList<LikeItem> mData;

        public LikesAdapter(Context context, ArrayList<LikeItem> data) {
            super(context, R.layout.item_mine_message, data);
            this.mData = data;
        }

        @Override
        public int getViewTypeCount() {
            return mData.size();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Get the data item for this position
            LikeItem like = mData.get(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                convertView = vi.inflate(R.layout.sendbird_view_messaging_channel, parent, false);
            }

            // Lookup view for data population
            TextView topic = (TextView) convertView.findViewById(R.id.txt_topic);
            TextView desc = (TextView) convertView.findViewById(R.id.txt_desc);
            TextView date = (TextView) convertView.findViewById(R.id.txt_date);
            TextView unreadCount = (TextView) convertView.findViewById(R.id.txt_unread_count);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);



            // The unread badge is set in both branches because a recycled row keeps the visibility
            // from the last row it showed.
            if (!like.realmGet$isRead()) {
                unreadCount.setVisibility(View.VISIBLE);
            } else {
                unreadCount.setVisibility(View.GONE);

            }

            // The date slot is cleared, and the relative time from getCreatedAt goes into the
            // description instead.
            date.setText("");
            topic.setText(like.realmGet$text());
            desc.setText(like.getCreatedAt());

            // INVISIBLE hides the member count but keeps its layout space.
            convertView.findViewById(R.id.txt_member_count).setVisibility(View.INVISIBLE);
            // The placeholder is reset first so a recycled row never keeps another like's photo. A
            // null or empty photo leaves the placeholder in place.
            thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            if(like.realmGet$photo() != null) {
                if (like.realmGet$photo().length() > 0) {
                    // Picasso loads the photo asynchronously into the thumbnail, cropped to fit,
                    // with the placeholder shown meanwhile and no fade.
                    Picasso.with(getContext()).load(like.realmGet$photo()).fit().centerCrop().placeholder(R.drawable.placeholder_avatar_small).fit().centerCrop().noFade().into(thumbnail);
                }
            }else {
                thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            }

            convertView.setTag("2");
            // Return the completed view to render on screen
            return convertView;
        }
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only Activity contexts are kept.
        if (context instanceof Activity){
            mHostActivity = (Activity) context;
        }
    }

    /**
     * Builds a new UpgradeDialog on every call. The layout params copy the window's attributes,
     * then override size, dim and flags; assigning flags replaces any flags that were copied.
     */
    public void showUpgradeDialog() {
        upgradeDialog = new UpgradeDialog(mHostActivity);
        Window window = upgradeDialog.getWindow();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());

        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        lp.dimAmount=0.7f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        upgradeDialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        upgradeDialog.getWindow().setAttributes(lp);
        upgradeDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the parent fragment before this fragment handles it.
        getParentFragment().onActivityResult(requestCode, resultCode, data);

        // Pass on the activity result to the helper for handling
        if(requestCode == CARD_ACTIVITY){
            // A card result acts only when data carries both a "swipe" action and a "userId". A
            // missing extra or any other action does nothing.
            if(data != null){
                String action = data.getStringExtra("swipe");
                final String userId = data.getStringExtra("userId");
                final String firstName = data.getStringExtra("firstName");
                if(action != null && userId != null){
                    if (action.equals("like")) {

                        // After the like is sent, the list is refetched. A response status of
                        // Matched or AlreadyMatched also shows a long toast naming the firstName
                        // extra.
                        currentUser.swipeLike(userId, new SwipeCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try{
                                    fetchLikes();

                                    int status = response.optInt("status");
                                    if(status == SwipeStatus.Matched.getValue() || status == SwipeStatus.AlreadyMatched.getValue()) {
                                        Toast.makeText(getActivity(), "Matched with " + firstName + "!", Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){

                                }

                            }
                        });
                    }else if (action.equals("skip")) {
                        // A skip refetches the list and shows no toast.
                        currentUser.swipeSkip(userId, new SwipeCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                fetchLikes();
                            }
                        });
                    }

                }
            }

        }else if (!upgradeDialog.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Reached only for other request codes that the upgrade dialog's helper reports as
            // unhandled.
            super.onActivityResult(requestCode, resultCode, data);
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}

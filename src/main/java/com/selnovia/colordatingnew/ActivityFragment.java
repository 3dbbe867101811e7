/*
 * Lists the current user's notifications, fetched through CurrentUser.fetchActivities, and turns
 * taps into chat screens, profile cards or unlock and upgrade prompts. Each fetch answer does one
 * of three things: shows the empty layout, builds a new ActivityAdapter, or refills the adapter
 * already shown. Profile cards open for a result under CARD_ACTIVITY. A like or skip returned from
 * a card goes through CurrentUser and then triggers a refetch, so the list reflects the swipe. For
 * non-premium users, hidden profiles open a paywall flow instead, and the adapter blurs photos and
 * shows age, gender and distance rather than a time. ActivityAdapter records each thumbnail view
 * so onDestroy can release them.
 */
package com.selnovia.colordatingnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONObject;

public class ActivityFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Captured in onCreateView and used later by the fetch callback to build the adapter and reach
     * CurrentUser.
     */
    private Context context;
    /**
     * fetchActivities compares each answer against this list's attached adapter, not against the
     * activityAdapter field.
     */
    private ListView listView;
    /**
     * Request code for profile cards started from onItemClick. onActivityResult treats only this
     * code as a swipe result and forwards every other code.
     */
    public static int CARD_ACTIVITY = 12444;
    private Boolean hasLoadedOnce = false;
    /**
     * Set only when fetchActivities builds a new adapter, so it stays null until a non-empty
     * answer arrives; onItemClick, onDestroy and the unlock callback read it.
     */
    private ActivityAdapter activityAdapter;
    /**
     * Loaded in onCreateView; its premium flag drives the paywall in onItemClick plus the blurring
     * and description text in getView.
     */
    private CurrentUser currentUser;
    /**
     * Shown in place of content only after a fetch answer with zero items.
     */
    LinearLayout empty;
    LinearLayout content;
    /**
     * Not cleared after dismissal, so hideProgressDial calls dismiss on whatever dialog it last
     * held.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = CurrentUser.getCurrentUser(getContext());
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        empty = (LinearLayout) rootView.findViewById(R.id.empty);
        content = (LinearLayout) rootView.findViewById(R.id.content);
        empty.setVisibility(View.GONE);
        context = getContext();
        listView = (ListView) rootView.findViewById(R.id.all_list);
        listView.setOnItemClickListener(this);
        // A fetch starts on every view creation; the list has no adapter yet, so this first load
        // shows no progress dialog.
        fetchActivities();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try covers the case where activityAdapter was never built, for example when every
        // answer so far had zero items. In that case there is nothing to release and onDestroy
        // still finishes.
        try {
            if (activityAdapter.imageViews != null) {
                for (int i = 0; i < activityAdapter.imageViews.size(); i++) {
                    ImageView iv = activityAdapter.imageViews.get(i);
                    ColorHelper.releaseImageView(iv);
                }
            }
        } catch (Exception exc) {}
    }

    public void refresh() {
        // hasLoadedOnce is set by the first answer, empty or not, so refresh does nothing before
        // that.
        if (hasLoadedOnce) {
            fetchActivities();
        }
    }

    private void fetchActivities() {
        // The progress dialog appears only when an adapter exists and holds zero items. The first
        // load, with no adapter, and refreshes of a non-empty list therefore run without it.
        ActivityAdapter adapter = (ActivityAdapter) listView.getAdapter();
        if (adapter != null && adapter.activities.size() == 0) {
            showProgressDial("Fetching activities");
        }
        currentUser.fetchActivities(new ActivityCallback() {
            @Override
            public void onSuccess(ArrayList<NotificationItem> activities) {
                // Every answer dismisses the dialog first, whether or not this call showed one.
                hideProgressDial();
                if (activities.size() > 0) {
                    empty.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    ActivityAdapter localAdapter = (ActivityAdapter) listView.getAdapter();
                    // Only rebuild the adapter when the number of items changed
                    if (localAdapter == null || localAdapter.activities == null || localAdapter.activities.size() != activities.size()) {
                        // Example: the list shows 3 rows and 4 items arrive, so a new adapter
                        // replaces the old one. The new adapter keeps the passed list itself as
                        // its rows.
                        activityAdapter = new ActivityAdapter(context, activities);
                        listView.setAdapter(activityAdapter);
                        activityAdapter.notifyDataSetChanged();
                        // Notifications are marked read only on this rebuild path, never on the
                        // same-count refill below.
                        CurrentUser.getCurrentUser(context).readNotifications(null);
                    } else {
                        // A list with the same count refills the shown adapter, so changed rows
                        // redraw.
                        localAdapter.clear();
                        localAdapter.addAll(activities);
                    }
                } else {
                    // Zero items swap in the empty layout and leave whatever adapter the list had.
                    empty.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                }
                hasLoadedOnce = true;
            }
        });
    }

    public UpgradeDialog upgradeDialog;
    /**
     * Opens the upgrade dialog over the parent fragment's activity, stretched to full screen with
     * a dimmed background.
     */
    public void showUpgradeDialog() {
        // upgradeDialog is assigned only here, and onActivityResult relies on it for request codes
        // other than CARD_ACTIVITY.
        upgradeDialog = new UpgradeDialog(getParentFragment().getActivity());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = upgradeDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        upgradeDialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        upgradeDialog.getWindow().setAttributes(lp);
        upgradeDialog.show();
    }

    private void showProgressDial(String message) {
        // Dismissing the earlier dialog first keeps at most one progress dialog from this fragment
        // on screen.
        hideProgressDial();
        progress = new ProgressDialog(getContext());
        progress.setTitle(message);
        progress.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progress.show();
    }

    private void hideProgressDial() {
        if (progress != null) {
            // dismiss also runs on a dialog that is already closed, and any exception it throws is
            // swallowed.
            try {
                progress.dismiss();
            } catch (Exception exc) {

            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only card results are handled here. Their extras carry the swipe action, the user id and
        // the first name.
        if (requestCode == CARD_ACTIVITY) {
            if (data != null) {
                String action = data.getStringExtra("swipe");
                final String userId = data.getStringExtra("userId");
                final String firstName = data.getStringExtra("firstName");
                // A missing action or id, or any action other than like or skip, leaves the list
                // untouched.
                if (action != null && userId != null) {
                    if (action.equals("like")) {
                        currentUser.swipeLike(userId, new SwipeCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                try {
                                    // The refetch runs before the status check, so the list
                                    // updates even if showing the toast throws.
                                    fetchActivities();
                                    // optInt yields 0 when status is absent. The toast appears
                                    // only for the Matched and AlreadyMatched values of
                                    // SwipeStatus.
                                    int status = object.optInt("status");
                                    if (status == SwipeStatus.Matched.getValue() || status == SwipeStatus.AlreadyMatched.getValue()) {
                                        Toast.makeText(getActivity(), "Matched with " + firstName + "!", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception exc) {

                                }
                            }
                        });
                    } else if (action.equals("skip")) {
                        currentUser.swipeSkip(userId, new SwipeCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                fetchActivities();
                            }
                        });
                    }
                }
            }
        }
        else {
            // Any other request code goes to the parent fragment first. If the upgrade dialog's
            // mHelper does not handle it, the base handler runs and the parent receives it a
            // second time.
            getParentFragment().onActivityResult(requestCode, resultCode, data);
            if (!upgradeDialog.mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
                getParentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from activityAdapter, the adapter fetchActivities attached to the list.
        final NotificationItem activity = activityAdapter.getItem(position);
        // A non-premium user tapping a hidden profile gets a three-button prompt instead of
        // navigation. Premium users and visible profiles go straight to chat or the card.
        if (!currentUser.premium && activity.isHiddenProfile()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle("Someone liked you!");
            dialogBuilder.setMessage("You can see who liked you by unlocking this person or by upgrading account to VIP!");
            dialogBuilder.setPositiveButton("Unlock this person", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If an unlock is ready, the tap is tracked and the unlock dialog opens.
                    // Otherwise a second prompt shows the reset time and offers Upgrade or Cancel.
                    if (currentUser.isUnlockResetReady()) {
                        MixpanelWrapper mp = new MixpanelWrapper(getContext());
                        mp.trackSomeoneLikedYouPrompt(SomeoneLikedYourAction.Unlock);
                        showUnlockDialog(activity);
                        return;
                    }
                    String unlockTime = currentUser.getUnlockResetTime();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                    dialogBuilder.setTitle("Unlock Person");
                    dialogBuilder.setMessage("You’ll get another unlock in " +
                            unlockTime + " or upgrade to premium for unlimited unlocks.");
                    dialogBuilder.setNegativeButton("Upgrade to VIP", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MixpanelWrapper mp = new MixpanelWrapper(getContext());
                            mp.trackSomeoneLikedYouPrompt(SomeoneLikedYourAction.LimitedUpgrade);
                            showUpgradeDialog();
                        }
                    });
                    dialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MixpanelWrapper mp = new MixpanelWrapper(getContext());
                            mp.trackSomeoneLikedYouPrompt(SomeoneLikedYourAction.LimitedCancel);
                        }
                    });
                    dialogBuilder.setIcon(R.drawable.ic_simple_hearth);

                    AlertDialog internalDialog = dialogBuilder.create();
                    internalDialog.show();
                    LikeManager.centerDialog(internalDialog, getContext());
                }
            });
            // Each button logs its own SomeoneLikedYourAction before acting, so Upgrade and Cancel
            // here are counted apart from LimitedUpgrade and LimitedCancel in the second prompt.
            dialogBuilder.setNegativeButton("Upgrade to VIP", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MixpanelWrapper mp = new MixpanelWrapper(getContext());
                    mp.trackSomeoneLikedYouPrompt(SomeoneLikedYourAction.Upgrade);
                    showUpgradeDialog();
                }
            });
            dialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MixpanelWrapper mp = new MixpanelWrapper(getContext());
                    mp.trackSomeoneLikedYouPrompt(SomeoneLikedYourAction.Cancel);
                }
            });
            dialogBuilder.setIcon(R.drawable.ic_simple_hearth);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            LikeManager.centerDialog(dialog, getContext());
            return;
        }
        // Chat items open the conversation with isMatch forced to true. Other items open the
        // profile card for a result, passing the item's own match flag and distance.
        if (activity.isChat()) {
            Intent intent = new Intent(context, ChatMessages.class);
            intent.putExtra("userId", activity.realmGet$partnerId());
            intent.putExtra("isMatch", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), CardDetail.class);
            intent.putExtra("userId", activity.realmGet$partnerId());
            intent.putExtra("distance", activity.realmGet$distance());
            intent.putExtra("isMatch", activity.isMatch());
            Bundle information = new Bundle();
            intent.putExtras(information);
            // CARD_ACTIVITY routes the card's answer back to the swipe handling in
            // onActivityResult.
            startActivityForResult(intent, CARD_ACTIVITY);
        }
    }

    private UnlockDialog unlockDialog;
    private void showUnlockDialog(NotificationItem activityItem) {
        // The previous dialog's callback is cleared before it is dismissed, so it cannot trigger a
        // late refresh.
        if (unlockDialog != null) {
            unlockDialog.callback = null;
            unlockDialog.dismiss();
        }
        unlockDialog = new UnlockDialog(getActivity(), activityItem);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = unlockDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        unlockDialog.getWindow().setWindowAnimations(R.style.PopIn_Window);
        unlockDialog.getWindow().setAttributes(lp);
        unlockDialog.show();
        // The callback is set after show(). On success it redraws the rows and syncs the profile,
        // but only once an adapter exists.
        unlockDialog.callback = new UnlockCallback() {
            @Override
            public void onSuccess(NotificationItem activityItem) {
                if (activityAdapter != null) {
                    activityAdapter.notifyDataSetChanged();
                    currentUser.syncDownProfile(null);
                }
            }
        };
    }

    /**
     * Row view cache stored as each row's tag, so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView titleView;
        TextView titleDescriptionView;
        TextView titleDate;
        TextView unreadBadge;
        ImageView thumbnail;
    }

    /**
     * Adapter over the fetched items. The list given to the constructor backs both ArrayAdapter
     * and the activities field.
     */
    public class ActivityAdapter extends ArrayAdapter<NotificationItem> {
        private ArrayList<NotificationItem> activities;
        /**
         * Holds one thumbnail per inflated row, added once at inflation and not again when a row
         * is recycled. onDestroy walks this list to release the images.
         */
        private ArrayList<ImageView> imageViews;

        public ActivityAdapter(Context context, ArrayList<NotificationItem> data) {
            super(context, R.layout.item_mine_message, data);
            this.activities = data;
            imageViews = new ArrayList<ImageView>();
        }

        public ArrayList<ImageView> getImageViews() {
            return imageViews;
        }

        @Override
        public int getViewTypeCount() {
            return activities.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated, cached in a ViewHolder and recorded. A recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                if (null == convertView) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.sendbird_view_messaging_channel, parent, false);
                }

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.txt_topic);
                holder.titleDescriptionView = (TextView) convertView.findViewById(R.id.txt_desc);
                holder.titleDate = (TextView) convertView.findViewById(R.id.txt_date);
                holder.unreadBadge = (TextView) convertView.findViewById(R.id.txt_unread_count);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                // The member count view is hidden but still takes up its space.
                convertView.findViewById(R.id.txt_member_count).setVisibility(View.INVISIBLE);
                imageViews.add(holder.thumbnail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            NotificationItem activity = activities.get(position);
            if (!activity.realmGet$isRead()) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
            } else {
                holder.unreadBadge.setVisibility(View.GONE);
            }
            // The date field is always blank; the description line carries the time instead.
            holder.titleDate.setText("");
            holder.titleView.setText(activity.realmGet$text());
            // The placeholder goes in first so a recycled row never shows the previous item's
            // photo while loading.
            holder.thumbnail.setImageResource(R.drawable.placeholder_avatar_small);

            // For non-premium users, rows whose text contains "Someone liked you" describe the
            // person instead of giving a time. Example: age 27, gender "female" and a
            // MetricManager result of "5 km" give "27 Female, 5 km away".
            if (!currentUser.premium && activity.realmGet$text() != null && activity.realmGet$text().contains("Someone liked you")) {
                // A missing distance counts as 0 before conversion.
                double distanceValue = activity.realmGet$distance() == null ? 0 : activity.realmGet$distance();
                String distance = MetricManager.getDistanceInLocalMetrics(distanceValue, false);
                String gender = activity.realmGet$gender() == null ? "" : activity.realmGet$gender();
                // An empty gender or an age of 0 falls back to the creation time. This check also
                // keeps capitalize from receiving an empty string.
                if (gender.length() == 0 || activity.realmGet$age() == 0) {
                    holder.titleDescriptionView.setText(activity.getCreatedAt());
                } else {
                    // An empty distance string drops the ", ... away" suffix and leaves just "27
                    // Female".
                    String text = (activity.realmGet$age() + " " + capitalize(gender)) + (distance.length() == 0 ? "" : (", " + distance + " away"));
                    holder.titleDescriptionView.setText(text);
                }
            } else {
                holder.titleDescriptionView.setText(activity.getCreatedAt());
            }

            // With no photo URL the placeholder stays. Premium users get the sharp image.
            // Non-premium users get a blur of radius 15 when the text contains "Someone" or is
            // null, and the sharp image otherwise. The "Someone" test is wider than the "Someone
            // liked you" test used for the description.
            if (activity.realmGet$photo() == null || activity.realmGet$photo().length() <= 0) {
                holder.thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            } else {
                if (currentUser.premium) {
                    Picasso.with(getContext())
                            .load(activity.realmGet$photo())
                            .fit().centerCrop()
                            .placeholder(R.drawable.placeholder_avatar_small)
                            .fit().centerCrop()
                            .noFade()
                            .into(holder.thumbnail);
                } else if (activity.realmGet$text() != null) {
                    if (activity.realmGet$text().contains("Someone")) {
                        Picasso.with(getContext())
                                .load(activity.realmGet$photo())
                                .fit().centerCrop()
                                .transform(new BlurTransformation(getContext(), 15))
                                .placeholder(R.drawable.placeholder_avatar_small)
                                .fit().centerCrop()
                                .noFade()
                                .into(holder.thumbnail);
                    } else {
                        Picasso.with(getContext())
                                .load(activity.realmGet$photo())
                                .fit().centerCrop()
                                .placeholder(R.drawable.placeholder_avatar_small)
                                .fit().centerCrop()
                                .noFade()
                                .into(holder.thumbnail);
                    }
                } else {
                    Picasso.with(getContext())
                            .load(activity.realmGet$photo())
                            .fit().centerCrop()
                            .transform(new BlurTransformation(getContext(), 15))
                            .placeholder(R.drawable.placeholder_avatar_small)
                            .fit().centerCrop()
                            .noFade()
                            .into(holder.thumbnail);
                }
            }
            return convertView;
        }
    }

    /**
     * Uppercases only the first character, so "male" becomes "Male". The input must be non-empty,
     * since charAt(0) throws on an empty string.
     */
    private String capitalize(String line)
    {
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }
}

/*
 * Lists the current user's matches, shows an empty-state layout when there are none, and opens the
 * chat screen for a tapped match. onCreateView binds the two layouts, and initUIComponents builds
 * the adapter and starts the first load. onResume and refresh reload only after one load has
 * completed. loadMatches shows a reused progress dialog, asks CurrentUser.matches for the list,
 * then puts that list into the adapter and switches between the content and empty layouts.
 */
package com.selnovia.colordatingnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A simple {@link Fragment} subclass.
 */
public class MatchFragment extends Fragment {


    private ListView mListView;
    private MatchesAdapter matchAdapter;
    /**
     * Set only when a load succeeds; this stops the first onResume from starting a second load
     * while the one begun in onCreateView is still running.
     */
    private Boolean hasLoadedOnce = false;

    /**
     * After each load exactly one of these is visible: empty when the list has no items, content
     * otherwise.
     */
    LinearLayout empty, content;

    public MatchFragment() {
        // Required empty public constructor
    }

    /**
     * Created on the first load and reused by every later load; it is hidden after each one.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_match, container, false);


        empty = (LinearLayout) rootView.findViewById(R.id.empty);
        content = (LinearLayout) rootView.findViewById(R.id.content);

        initUIComponents(rootView);

        return rootView;
    }

    /**
     * Does nothing until the first load has succeeded.
     */
    public void refresh() {
        if (hasLoadedOnce) {
            loadMatches();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hasLoadedOnce) {
            loadMatches();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reused dialog is only hidden after each load, so it is dismissed with the tab.
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void initUIComponents(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.all_list);
        mListView.setScrollingCacheEnabled(false);

        // The adapter starts with an empty list, so the reverse in its constructor has no effect;
        // lists assigned later to mMatches are shown in the order received.
        matchAdapter = new MatchesAdapter(new ArrayList<Match>(), getContext());
        mListView.setAdapter(matchAdapter);


        loadMatches();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes straight into the adapter's current list.
                Match card = matchAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), ChatMessages.class);

                // pass the match's profile to the chat screen
                try {
                    intent.putExtra("userId", card.userId);
                    intent.putExtra("about", card.about);
                    intent.putExtra("quote", card.quote);
                    intent.putExtra("age", card.age);
                    intent.putExtra("firstName", card.firstName);

                    Bundle information = new Bundle();
                    // An empty Bundle adds no extras.
                    intent.putExtras(information);

                    // Without a photo the extra is absent, so the chat screen reads null for it.
                    if (card.photo != null) {

                        intent.putExtra("photo", card.photo);
                    }

                } finally {

                    // Placed in finally, so the chat screen starts even if building the extras
                    // throws; the exception still propagates afterwards.
                    startActivity(intent);
                }
            }
        });

    }

    private void loadMatches() {

        final CurrentUser user = CurrentUser.getCurrentUser(getContext());

        // Made once and reused; onDestroy dismisses it, because each load only hides it.
        if (progress == null)
            progress = new ProgressDialog(getContext());

        progress.setTitle("Loading Matches");
        progress.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        progress.show();
        user.matches(new MatchesCallback() {
            @Override
            public void onSuccess(ArrayList<Match> matches) {

                // The list is used without a null check; a size of 0 switches to the empty layout.
                if (matches.size() == 0) {
                    content.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                } else {
                    content.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                }

                // hide rather than dismiss, so the same dialog can be shown again on the next
                // load.
                progress.hide();
                // Swaps in the new list reference as given, without reversing it, then redraws the
                // rows.
                matchAdapter.mMatches = matches;
                matchAdapter.notifyDataSetChanged();
                // MatchesCallback has only onSuccess, so if a load never succeeds, onResume and
                // refresh never reload.
                hasLoadedOnce = true;
            }
        });
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    static class MatchHolder {
        TextView titleView;
        TextView titleDescriptionView;
        TextView titleDate;
        ImageView thumbnail;
    }

    /**
     * An inner, non-static adapter whose public mMatches is replaced directly by loadMatches.
     */
    public class MatchesAdapter extends BaseAdapter {
        private Context mContext;
        public ArrayList<Match> mMatches;

        public MatchesAdapter(ArrayList<Match> matches, Context context) {
            mMatches = matches;

            // Reverses in place, which also changes the order of the caller's list.
            Collections.reverse(mMatches);

            mContext = context;

        }

        @Override
        public int getCount() {
            return mMatches.size();
        }

        @Override
        public Match getItem(int position) {
            return mMatches.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MatchHolder holder;

            if (convertView == null) {
                if (convertView == null) {
                    // The row layout holds two counter views, which are hidden below.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.sendbird_view_messaging_channel, parent, false);
                }

                holder = new MatchHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.txt_topic);
                holder.titleDescriptionView = (TextView) convertView.findViewById(R.id.txt_desc);
                holder.titleDate = (TextView) convertView.findViewById(R.id.txt_date);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);

                // Hide the unread and member counters
                convertView.findViewById(R.id.txt_unread_count).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.txt_member_count).setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (MatchHolder) convertView.getTag();
            }

            Match card = mMatches.get(position);
            // Recycled rows keep their old text, so every field is cleared first; titleDate is
            // never filled in after this.
            holder.titleDate.setText("");
            holder.titleView.setText("");
            holder.titleDescriptionView.setText("");

            if (card != null) {

                try {
                    if (card.firstName != null)
                        holder.titleView.setText(card.firstName);

                }
                catch (Exception e){
                }

                try {
                    // The relative match date goes into the description line.
                    holder.titleDescriptionView.setText(card.getMatchDate());

                    if (card.photo != null) {

                        // The placeholder shows while the image loads.
                        Picasso.with(mContext).load(card.photo).fit().centerCrop().placeholder(R.drawable.placeholder_avatar_small).fit().centerCrop().noFade().into(holder.thumbnail);
                    } else {
                        holder.thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
                    }

                }
                catch (Exception e){

                }
            } else {
                // A null entry gets only the placeholder avatar, with empty text.
                holder.thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            }

            return convertView;
        }
    }


}

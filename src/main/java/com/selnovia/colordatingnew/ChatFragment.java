/*
 * Shows the signed-in user's chat conversations in a list, one row per chat partner, and opens
 * ChatMessages when a row is tapped. loadConversations first fills the list from conversations
 * cached in Realm, then fetches the server list, writes it into Realm and swaps in a fresh
 * ConversationAdapter. AllAdapter wraps whichever ConversationAdapter is current, so the ListView
 * keeps one adapter object while its data is replaced. hasLoadedOnce stays false until the first
 * server response arrives, and refresh does nothing before then.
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    /**
     * Set true only in the server success callback, so refresh is ignored until one network load
     * has finished.
     */
    private Boolean hasLoadedOnce = false;

    public ChatFragment() {
        // Required empty public constructor
    }

    private ListView mListView;
    private AllAdapter allAdapter;
    LinearLayout empty;
    LinearLayout content;

    /**
     * Called from outside the fragment; it reloads only after the first successful fetch, so an
     * early call does not start a second overlapping load.
     */
    public void refresh() {
        if (hasLoadedOnce) {
            loadConversations();
        }
    }

    /**
     * Builds one row per Conversation from the sendbird_view_messaging_channel layout, reusing
     * recycled rows.
     */
    public class ConversationAdapter extends ArrayAdapter<Conversation> {

        private static final int MY_MESSAGE = 0;
        private static final int OTHER_MESSAGE = 1;
        private static final int MY_IMAGE = 2;
        private static final int OTHER_IMAGE = 3;

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * The same list handed to the ArrayAdapter superclass, read directly by getView by
         * position.
         */
        private ArrayList<Conversation> conversations;

        public ConversationAdapter(Context context, ArrayList<Conversation> data) {
            super(context, R.layout.item_mine_message, data);
            this.conversations = data;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sendbird_view_messaging_channel, parent, false);
            }
            Conversation conversation = this.conversations.get(position);

            TextView titleView = (TextView) convertView.findViewById(R.id.txt_topic);
            TextView titleDescriptionView = (TextView) convertView.findViewById(R.id.txt_desc);
            TextView titleDate = (TextView) convertView.findViewById(R.id.txt_date);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);

            // The date field is always blanked, so a recycled row never keeps text from another
            // conversation.
            titleDate.setText("");
            titleView.setText(conversation.realmGet$firstName());
            titleDescriptionView.setText(conversation.realmGet$lastMessage());

            // Both branches set the unread marker, because a recycled row may carry the state of a
            // different conversation.
            if (!conversation.realmGet$isOpened()) {
                convertView.findViewById(R.id.txt_unread_count).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.txt_unread_count).setVisibility(View.INVISIBLE);
            }
            convertView.findViewById(R.id.txt_member_count).setVisibility(View.INVISIBLE);

            // The placeholder is set before any load so a recycled row does not show the previous
            // partner's avatar while Picasso fetches; an empty photo string keeps the placeholder.
            thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            if (conversation.realmGet$photo().length() > 0) {
                Picasso.with(getContext())
                        .load(conversation.realmGet$photo())
                        .fit().centerCrop()
                        .placeholder(R.drawable.placeholder_avatar_small)
                        .fit().centerCrop()
                        .noFade()
                        .into(thumbnail);
            } else {
                thumbnail.setImageResource(R.drawable.placeholder_avatar_small);
            }

            // GONE rather than INVISIBLE lets the layout reclaim the icon's space when the user
            // did not send the last message.
            if (conversation.realmGet$isReply()) {
                convertView.findViewById(R.id.reply_icon).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.reply_icon).setVisibility(View.GONE);
            }

            // The click listener in initUIComponents reads this tag to tell a conversation row
            // apart and cast the item to Conversation.
            convertView.setTag("2");
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Holds the ListView's single adapter and forwards count, items and views to the current
     * ConversationAdapter; the matches list is only reversed and otherwise not kept.
     */
    public class AllAdapter extends BaseAdapter {

        private Context mContext;
        public ConversationAdapter conversationAdapter;

        public AllAdapter(Context context,  ArrayList<Conversation> conversations, ArrayList<Match> matches) {
            Collections.reverse(matches);
            this.conversationAdapter = new ConversationAdapter(context, conversations);
            mContext = context;
        }

        /**
         * Swapping the inner adapter and notifying makes the ListView re-query count and rows from
         * the new data.
         */
        public void setConversationAdapter(ConversationAdapter conversationAdapter) {
            this.conversationAdapter = conversationAdapter;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return conversationAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return conversationAdapter.getItem(position);
        }

        /**
         * Ids are list positions, so they change whenever the data is replaced.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return conversationAdapter.getView(position, convertView, parent);
        }
    }

    private ProgressDialog progress;

    /**
     * The empty-state layout starts hidden; loadConversations shows it when neither the cache nor
     * the server has conversations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        empty = (LinearLayout) rootView.findViewById(R.id.empty);
        content = (LinearLayout) rootView.findViewById(R.id.content);
        empty.setVisibility(View.GONE);

        initUIComponents(rootView);
        return rootView;
    }

    /**
     * Runs on every return to the fragment, so the list and unread badge are refreshed from the
     * server each time; on first display initUIComponents has already started one load as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    /**
     * The adapter starts with empty lists so the ListView has an adapter before the first load
     * fills it.
     */
    private void initUIComponents(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.all_list);
        mListView.setScrollingCacheEnabled(false);

        allAdapter = new AllAdapter(getContext(),new ArrayList<Conversation>(),new ArrayList<Match>());

        mListView.setAdapter(allAdapter);
        loadConversations();
        // Message
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                MyLog.d("tag here", view.getTag().toString());
                // Tag "2" marks rows built by ConversationAdapter; the tapped conversation's
                // partner id, name and photo are passed to ChatMessages.
                if (view.getTag() == "2") {
                    Conversation conversation = (Conversation) allAdapter.getItem(position);

                    Intent intent = new Intent(getActivity(), ChatMessages.class);
                    intent.putExtra("userId", conversation.realmGet$userId());
                    intent.putExtra("firstName", conversation.realmGet$firstName());
                    intent.putExtra("photo", conversation.realmGet$photo());
                    intent.putExtra("isMatch", true);

                    // The unread marker is hidden at once on the tapped row, before the server
                    // reports the conversation as opened.
                    view.findViewById(R.id.txt_unread_count).setVisibility(View.GONE);
                    startActivity(intent);
                } else if (view.getTag() == "1") {
                    // A Match row passes profile fields instead; the photo extra is added only
                    // when the match has one.
                    Match card = (Match) allAdapter.getItem(position);
                    MyLog.d("card tapped", card.realmGet$userId());

                    Intent intent = new Intent(getActivity(), ChatMessages.class);
                    intent.putExtra("userId", card.realmGet$userId());
                    intent.putExtra("about", card.realmGet$about());
                    intent.putExtra("quote", card.realmGet$quote());
                    intent.putExtra("age", card.realmGet$age());
                    intent.putExtra("isMatch", true);
                    intent.putExtra("firstName", card.realmGet$firstName());
                    Bundle information = new Bundle();
                    intent.putExtras(information);

                    if (card.realmGet$photo() != null) {
                        intent.putExtra("photo", card.realmGet$photo());
                    }

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows cached data immediately, then replaces it with the server list. Needs an attached
     * activity, since it reads the chat_badge view from it.
     */
    private void loadConversations() {
        progress = new ProgressDialog(getContext());
        progress.setTitle("Fetching Messages");
        progress.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        final Context context = getContext();
        CurrentUser currentUser = CurrentUser.getCurrentUser(context);
        String urlString = Global.domain + "/users/" + currentUser.userId + "/conversations";
        AsyncHttpClient client = new AsyncHttpClient();

        final TextView messageBadge = (TextView) getActivity().findViewById(R.id.chat_badge);

        final Realm realm = Realm.getDefaultInstance();

        RealmQuery<Conversation> query = realm.where(Conversation.class);

        RealmResults<Conversation> results = query.findAll();
        final ArrayList<Conversation> cachedConversations = new ArrayList<Conversation>();

        // Sorting by id descending and keeping the first row per userId leaves only the newest
        // conversation per partner: ids 7 and 5 for user A and 3 for user B give rows 7 and 3. A
        // row whose access throws is skipped.
        results = results.sort("id", Sort.DESCENDING);
        ArrayList<String> distinctIds = new ArrayList<String>();

        for (Conversation c : results) {
            try {
                if (!distinctIds.contains(c.realmGet$userId())) {
                    cachedConversations.add(c);
                    distinctIds.add(c.realmGet$userId());
                }

            } catch (Exception e) { }
        }

        // With nothing cached, the empty layout is shown while the network request runs.
        if (cachedConversations.size() == 0) {
            progress.show();
            empty.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        }

        allAdapter.setConversationAdapter(new ConversationAdapter(context, cachedConversations));
        allAdapter.notifyDataSetChanged();
        progress.dismiss();

        // The request is asynchronous, so the list first shows the cache and is replaced only when
        // onSuccess runs.
        client.get(urlString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                ArrayList<Conversation> conversations = new ArrayList<Conversation>();
                Boolean hasUnread = false;

                progress.hide();
                // All creates and updates for the response happen in one Realm write transaction,
                // committed after the loop.
                realm.beginTransaction();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        // An id that is already stored is filled from the JSON again, so its
                        // partner, message and flags follow the server.
                        Conversation conversation = Conversation.findItemById(jsonObject.optInt("id"));

                        // A new id gets a fresh Realm object whose id is set from the JSON; a
                        // stored id is updated in place, so no duplicate rows are written for it.
                        if (conversation == null) {
                            conversation = realm.createObject(Conversation.class);
                            conversation.loadConversation(jsonObject);
                            conversation.realmSet$id(jsonObject.optInt("id"));
                        } else {
                            conversation.loadConversation(jsonObject);
                        }
                        conversations.add(conversation);

                        // The conversation is added before this read, so an element lacking
                        // "opened" still appears in the list but cannot set the badge.
                        if (jsonObject.getBoolean("opened") == false) {
                            hasUnread = true;
                        }
                    } catch (Exception e) {

                    }
                }

                // The tab badge is visible if at least one returned conversation is unopened, for
                // example one false among ten gives a visible badge.
                if (hasUnread) {
                    messageBadge.setVisibility(View.VISIBLE);
                } else {
                    messageBadge.setVisibility(View.GONE);
                }
                // Committing before the adapter swap means the new rows read data that has been
                // written to Realm.
                realm.commitTransaction();
                // Unlike the cached pass, this branch also restores the content layout when the
                // server returns conversations.
                if (conversations.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
                // The server list replaces the cached one as is, without the per-partner filtering
                // applied to the cache.
                allAdapter.setConversationAdapter(new ConversationAdapter(context, conversations));
                // From here on refresh will trigger reloads.
                hasLoadedOnce = true;
                allAdapter.notifyDataSetChanged();
            }
        });
    }
}

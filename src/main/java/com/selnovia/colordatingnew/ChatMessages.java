/*
 * Shows a chat with one partner and keeps it up to date. onCreate reads the partner's details from
 * the launching intent, asks for the partner's profile to get photos and details, and fills a list
 * through ChatMessageAdapter. The conversation loads once at start, and then a Timer reloads it
 * every 4000 ms; onStop cancels that timer and onRestart schedules a new one. Timer runs happen
 * off the UI thread, so they post loadConversation back to it. Sending shows the typed text at
 * once and sends it to the server in a GET query, and the options menu opens the partner's
 * profile, reports the partner or unmatches.
 */
package com.selnovia.colordatingnew;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessages extends AppCompatActivity implements View.OnClickListener {
    /**
     * Drives the periodic reload. A cancelled Timer cannot schedule again, so onRestart replaces
     * it rather than reusing it.
     */
    private Timer timer;
    /**
     * Supplies the photo for own messages and the target of the report and unmatch calls.
     */
    private CurrentUser currentUser;
    private Button sendButton;
    private TextView messageInput;
    private ListView listView;
    /**
     * The partner's id arrives under the "userId" extra and is used in every server URL and in the
     * profile query.
     */
    private String partnerId;
    /**
     * Details passed on to CardDetail by the profile menu item. age, quote and about start as
     * intent extras and are overwritten when the profile query succeeds, while firstName keeps its
     * intent value.
     */
    private String firstName;
    private String age;
    private String quote;
    private String about;
    private ChatMessageAdapter chatMessageAdapter;
    //list for swipe detail
    private ArrayList<Photo> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        firstName = intent.getStringExtra("firstName");
        age = intent.getStringExtra("age");
        quote = intent.getStringExtra("quote");
        about = intent.getStringExtra("about");
        partnerId = intent.getStringExtra("userId");
        setContentView(R.layout.activity_chat_messages);
        // A null firstName gives the plain title "Chat"; otherwise, e.g. firstName "Sam", the
        // title is "Chat With Sam".
        Style.setupToolbarTitle(this, firstName != null ? "Chat With " + firstName : "Chat", true);
        currentUser = CurrentUser.getCurrentUser(this);
        // Starts empty so the profile menu item has a list to pass even before the profile query
        // returns.
        photos = new ArrayList<>();

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);

        messageInput = (TextView) findViewById(R.id.textbox);

        ArrayList<ChatMessage> chatMessages = new ArrayList<>();

        // The adapter starts with an empty list, and the first loadConversation fills it.
        chatMessageAdapter = new ChatMessageAdapter(this, chatMessages);
        listView.setAdapter(chatMessageAdapter);

        //get old profile to display to swipe detail
        User user = new User(partnerId);
        // The query answers asynchronously, so the fields and the partner avatar only change once
        // it returns; notifyDataSetChanged redraws rows that were already built with the
        // placeholder.
        user.queryProfile(new ProfileCallback() {
            @Override
            public void onSuccess(User user) {

                photos = user.photos;
                age = user.age;
                quote = user.quote;
                about = user.about;
                if (user.mainPhoto() != null && user.mainPhoto().small != null) {
                    chatMessageAdapter.setOtherPhoto(user.mainPhoto().small);
                    chatMessageAdapter.notifyDataSetChanged();
                }

            }
        });

        // Set before the first load so own rows show this photo from the start; without a small
        // main photo they show the placeholder.
        if (currentUser.mainPhoto() != null && currentUser.mainPhoto().small != null) {
            chatMessageAdapter.setMainPhoto(currentUser.mainPhoto().small);
        }
        // One immediate load, then the first timer run after 4000 ms, since a load has just
        // started, and one every 4000 ms after that.
        loadConversation();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer threads are not the UI thread, so this goes through loadConversationSync,
                // which posts the load to it.
                loadConversationSync();
            }
        }, 4000, 4000);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception while cancelling is swallowed so onStop always finishes.
        try {
            if (timer != null) {
                // Cancel stops further runs, and purge removes the cancelled task from the timer's
                // queue. onRestart makes a new timer when the screen comes back.
                timer.cancel();
                timer.purge();
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the timer, so the reloads start again at once and every 4000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadConversationSync();
            }
        }, 0, 4000);
    }

    //Inflate report dialog menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {


    }

    //Implements each dialog item feature
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for each handled item; only the default branch defers to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            // The toolbar's up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            //"view profile" item
            case R.id.view_profile:

                // Opens the partner's profile with whichever details arrived last, from the intent
                // or from the profile query.
                Intent i = new Intent(this, CardDetail.class);

                MyLog.d("get it", partnerId);

                i.putExtra("userId", partnerId);

                //retrieve data to swipe detailed
                i.putExtra("about", about);
                i.putExtra("firstName", firstName);
                i.putExtra("age", age);
                i.putExtra("quote", quote);
                i.putExtra("hideButtons", true);
                Bundle information = new Bundle();
                // putSerializable needs the ArrayList and each Photo in it to be serializable for
                // the extras to be delivered.
                information.putSerializable("photos", photos);
                i.putExtras(information);
                startActivityForResult(i, Swipe.SWIPE_REQUEST_ID);

                break;
            //report items
            case R.id.inappropriate:
            case R.id.bot:
            case R.id.harrassment:
                //if user clicks on a report item, call report function to report the partner
                currentUser.report(partnerId, new Callback() {
                    @Override
                    public void onSuccess() {
                        onBackPressed();
                    }

                    public void onFailure() {

                    }
                });
                break;
            //"unmatch user" item
            case R.id.unmatch:

                // On success the chat closes; on failure nothing happens and the screen stays
                // open.
                currentUser.unmatch(partnerId, new Callback() {
                    @Override
                    public void onSuccess() {
                        onBackPressed();
                    }

                    public void onFailure() {

                    }
                });


                break;


            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    /**
     * Despite the name this does not load synchronously: it only posts loadConversation to the UI
     * thread, so the request starts there just as it does from onCreate.
     */
    private void loadConversationSync() {
        ChatMessages.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadConversation();
            }
        });
    }

    /**
     * Fetches the whole conversation with the partner and replaces the list when its size changed.
     */
    private void loadConversation() {
        // Final so the handler can use it to tell own messages from the partner's.
        final CurrentUser currentUser = CurrentUser.getCurrentUser(this);
        String urlString = Global.domain + "/users/" + currentUser.userId + "/conversation?partner_id=" + partnerId;
        AsyncHttpClient client = new AsyncHttpClient();

        // Kept as the Context for a new adapter, because inside the handler this refers to the
        // handler.
        final ChatMessages messages = this;
        client.get(urlString, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONArray jsonArray) {
                ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Any element that fails to parse is left out, for example when
                        // currentUser.userId is not a number and Integer.parseInt throws.
                        ChatMessage chatMessage = new ChatMessage(jsonObject, currentUser);
                        chatMessages.add(chatMessage);
                    } catch (Exception e) {


                    }
                }

                // The server's order is flipped before display, e.g. an array [c, b, a] is listed
                // as a, b, c from top down.
                Collections.reverse(chatMessages);

                // onCreate already set an adapter, so after it this branch is skipped and the else
                // branch applies.
                if (chatMessageAdapter == null) {
                    chatMessageAdapter = new ChatMessageAdapter(messages, chatMessages);
                    listView.setAdapter(chatMessageAdapter);
                    chatMessageAdapter.notifyDataSetChanged();
                } else {
                    // The list is replaced only when the count changes, so a message edited on the
                    // server with the same count is not redrawn. Example: 4 loaded plus 1 just
                    // sent makes 5; a response of 4 resets the list to those 4, and once the
                    // server returns 5 nothing changes. clear and addAll trigger the redraw
                    // themselves.
                    if (chatMessageAdapter.getCount() != chatMessages.size()) {
                        chatMessageAdapter.clear();
                        chatMessageAdapter.addAll(chatMessages);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the send button with non-empty text sends; an empty box does nothing.
        if (v == sendButton && messageInput.getText().length() > 0) {
            CurrentUser currentUser = CurrentUser.getCurrentUser(this);
            String messageToSend = "";
            try {
                // Encoding keeps spaces and & in the text from breaking the query, e.g. "hi there"
                // becomes "hi+there". If encoding throws, the message parameter goes out empty.
                messageToSend = URLEncoder.encode(messageInput.getText().toString(), "UTF-8");
            } catch (Exception e) {
            }
            String urlString = Global.domain + "/users/" + currentUser.userId + "/message?partner_id=" + partnerId + "&message=" + messageToSend;
            AsyncHttpClient client = new AsyncHttpClient();
            // The message is shown at once as own text stamped with the current time, before the
            // server answers; the next reload swaps in the server's copy when the counts differ.
            ChatMessage chatMessage = new ChatMessage(messageInput.getText().toString(), true, false);
            chatMessageAdapter.add(chatMessage);
            chatMessageAdapter.notifyDataSetChanged();
            // The response body is not used.
            client.get(urlString, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONArray jsonArray) {


                }
            });
            MyLog.d("here it is", messageInput.getText().toString());
            // Cleared only after the text was read for the URL, the local message and the log.
            messageInput.setText("");
        }

    }

    /**
     * Builds one row per message, choosing among four layouts by whether it is own and whether it
     * is an image, and shows the matching avatar in text rows.
     */
    public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {
        /**
         * These values 0 to 3 must stay below getViewTypeCount, which returns 4, as ListView
         * requires of view types.
         */
        private final static int MY_MESSAGE = 0;
        private final static int OTHER_MESSAGE = 1;
        private final static int MY_IMAGE = 2;
        private final static int OTHER_IMAGE = 3;

        /**
         * Small-photo URLs for own and partner avatars; while null, rows show the placeholder.
         */
        private String mainPhoto;
        private String otherPhoto;

        public ChatMessageAdapter(Context context, List<ChatMessage> data) {
            // The layout given to super is not used for rows, since getView inflates its own.
            super(context, R.layout.item_mine_message, data);
        }

        public void setMainPhoto(String mainPhoto) {
            this.mainPhoto = mainPhoto;
        }

        public void setOtherPhoto(String otherPhoto) {
            this.otherPhoto = otherPhoto;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = getItem(position);
            // Own text gives 0, partner text 1, own image 2, partner image 3; e.g. isMine false
            // and isImage false gives OTHER_MESSAGE.
            return message.isMine() && !message.isImage() ? MY_MESSAGE : (!message.isMine() && !message.isImage() ? OTHER_MESSAGE : (message.isMine() && message.isImage() ? MY_IMAGE : OTHER_IMAGE));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            int type = getItemViewType(position);

            // A fresh row is inflated on every call and convertView is not reused, so no row
            // carries data over from a recycled view.
            View convertedView = null;

            if (type == MY_MESSAGE) {
                convertedView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);
                TextView textView = (TextView) convertedView.findViewById(R.id.text);
                textView.setText(getItem(position).getContent());
                TextView textDate = (TextView) convertedView.findViewById(R.id.text_date);
                textDate.setText(getItem(position).getUpdatedAt());
                // The time label shows only where isVisibleDate allows, so messages close together
                // share one label.
                textDate.setVisibility(isVisibleDate(position) ? View.VISIBLE : View.GONE);
                ImageView imageView = (ImageView) convertedView.findViewById(R.id.img_thumbnail);
                if (mainPhoto != null) {
                    // Clears the old drawable before Picasso loads the avatar, with the
                    // placeholder showing until it arrives.
                    ColorHelper.releaseImageView(imageView);
                    Picasso.with(getContext()).load(mainPhoto).placeholder(R.drawable.placeholder_avatar_small).noFade().into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_avatar_small);
                }

            } else if (type == OTHER_MESSAGE) {
                convertedView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);
                TextView textView = (TextView) convertedView.findViewById(R.id.text);
                textView.setText(getItem(position).getContent());
                TextView textDate = (TextView) convertedView.findViewById(R.id.text_date);
                textDate.setText(getItem(position).getUpdatedAt());
                textDate.setVisibility(isVisibleDate(position) ? View.VISIBLE : View.GONE);
                ImageView imageView = (ImageView) convertedView.findViewById(R.id.img_thumbnail);
                if (otherPhoto != null) {
                    ColorHelper.releaseImageView(imageView);
                    Picasso.with(getContext()).load(otherPhoto).placeholder(R.drawable.placeholder_avatar_small).noFade().into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_avatar_small);
                }
            } else if (type == MY_IMAGE) {
                // Image rows are inflated with no content set.
                convertedView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_image, parent, false);
            } else {
                convertedView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_image, parent, false);
            }

            final View cView = convertedView;
            final Context context = getContext();

            // Tapping a message copies its text to the clipboard and shows a toast. Any exception
            // is caught and ignored, so a failed copy shows no toast.
            convertedView.findViewById(R.id.chatMessageView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TextView textView = (TextView) cView.findViewById(R.id.text);
                        if (textView.getText() != null) {

                            // Before Honeycomb only the older text ClipboardManager exists; later
                            // versions store a ClipData labelled "Copied Text".
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(textView.getText());
                            } else {
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Copied Text", textView.getText());
                                clipboard.setPrimaryClip(clip);
                            }

                            Toast.makeText(context, "Copied Text", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }

                }
            });

            return convertedView;
        }

        /**
         * Shows the time on the first row and on any row more than one minute after the row before
         * it. Example: previous at 10:00:00 and this at 10:01:30 gives 90000 ms, above 60000, so
         * shown; at 10:00:45 it is hidden, and a gap of exactly 60000 ms is hidden too. If either
         * date is missing the label is hidden.
         */
        private Boolean isVisibleDate(int position) {
            int previousPosition = position - 1;
            Boolean isVisible = false;

            if (position == 0) {
                isVisible = true;
            } else if (getCount() < previousPosition) {
                isVisible = true;
            } else {
                ChatMessage previousMessage = getItem(previousPosition);
                ChatMessage message = getItem(position);

                if (previousMessage != null && message != null) {

                    Date previousDate = previousMessage.getStoredUpdatedAtDate();
                    Date date = message.getStoredUpdatedAtDate();

                    isVisible = (previousDate != null && date != null) ? ((date.getTime() - previousDate.getTime()) > DateUtils.MINUTE_IN_MILLIS) : false;
                }
            }

            return isVisible;
        }
    }

    /**
     * One chat message, typed locally or parsed from the server, whose time is kept as raw text
     * and turned lazily into a Date and a display label.
     */
    public class ChatMessage {
        private String content;
        private String updatedAt;
        private Date storedUpdatedAtDate;
        private String storedUpdatedAtString;
        private boolean isMine;
        private boolean isImage;

        /**
         * Used for a message just sent. Because storedUpdatedAtString is set here, getUpdatedAt
         * returns "just now" for this object's whole life.
         */
        public ChatMessage(String content, boolean isMine, boolean isImage) {
            this.content = content;
            this.isMine = isMine;
            this.isImage = isImage;

            DateFormat df = ColorHelper.getLocalDateFormat();
            storedUpdatedAtDate = new Date();
            storedUpdatedAtString = "just now";
            updatedAt = df.format(storedUpdatedAtDate);
        }

        /**
         * isMine is true only when sent_messageable_id equals the current user's id, and isImage
         * stays false. A missing sender id reads as 0, and a non-numeric userId makes
         * Integer.parseInt throw.
         */
        public ChatMessage(JSONObject jsonObject, CurrentUser currentUser) {
            this.content = jsonObject.optString("body");
            this.updatedAt = jsonObject.optString("updated_at");
            int senderId = jsonObject.optInt("sent_messageable_id");
            if (senderId == Integer.parseInt(currentUser.userId)) {
                this.isMine = true;
            }
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isMine() {
            return isMine;
        }

        public void setIsMine(boolean isMine) {
            this.isMine = isMine;
        }

        public boolean isImage() {
            return isImage;
        }

        public void setIsImage(boolean isImage) {
            this.isImage = isImage;
        }

        /**
         * Returns null when updated_at could not be parsed.
         */
        public Date getStoredUpdatedAtDate() {
            if (storedUpdatedAtDate == null) {
                // Call getUpdatedAt() to initialise storedUpdatedAtDate
                getUpdatedAt();
            }
            return storedUpdatedAtDate;
        }

        /**
         * Builds the label once and caches it, so later calls return the same text even as time
         * passes. Times under a minute old read "just now", older ones an abbreviated relative
         * span, and unparseable text is shown raw. parse reads from the start of the text, so
         * trailing characters after the seconds are ignored.
         */
        public String getUpdatedAt() {
            if (storedUpdatedAtString != null) {
                return storedUpdatedAtString;
            } else {
                DateFormat df = ColorHelper.getLocalDateFormat();

                try {
                    storedUpdatedAtDate = df.parse(updatedAt);

                    if ((new Date().getTime() - storedUpdatedAtDate.getTime()) < DateUtils.MINUTE_IN_MILLIS) {
                        // TODO Localize String
                        storedUpdatedAtString = "just now";
                    } else {
                        storedUpdatedAtString = DateUtils.getRelativeTimeSpanString(storedUpdatedAtDate.getTime(), new Date().getTime(), DateUtils.FORMAT_ABBREV_ALL).toString();
                    }
                } catch (Exception e) {
                    storedUpdatedAtString = updatedAt;
                }

                return storedUpdatedAtString;
            }
        }
    }
}

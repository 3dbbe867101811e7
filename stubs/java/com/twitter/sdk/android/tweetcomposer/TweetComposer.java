// Stand-in for Twitter Kit's TweetComposer, which can't be had here; written from the app's calls.
// show() does what a composer does when no Twitter app is installed: it opens the tweet web intent
// (ACTION_VIEW on https://twitter.com/intent/tweet with the URL-encoded text and url).
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            StringBuilder link = new StringBuilder("https://twitter.com/intent/tweet?text=")
                    .append(encode(text == null ? "" : text));
            if (url != null) {
                link.append("&url=").append(encode(url.toString()));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

/*
 * Realm-stored like record that backs the likes list, with a formatter that turns its createdAt
 * text into relative time and a lookup by primary key. The realmGet$ and realmSet$ methods read
 * and write the public fields directly.
 */
package com.selnovia.colordatingnew;

import android.text.format.DateUtils;

import io.realm.LikeItemRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LikeItem extends RealmObject implements LikeItemRealmProxyInterface {
    @PrimaryKey
    public long id;
    public String createdAt;


    public String userId;
    public String photo;

    public String text;
    public boolean isRead;

    public String partnerId;

    /**
     * createdAt is parsed as "yyyy-MM-dd'T'HH:mm:ss" in GMT. A gap under one minute, such as 30000
     * ms, reads "just now"; a gap of 60000 ms or more goes through getRelativeTimeSpanString in
     * abbreviated form.
     */
    public String getCreatedAt() {

        // A new formatter is built on every call, so no SimpleDateFormat instance is shared.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        String timeText = "";
        try {

            Date date = df.parse(realmGet$createdAt());
            // A timestamp in the future gives a negative difference, so it also reads "just now".
            if((new Date().getTime() - date.getTime()) < DateUtils.MINUTE_IN_MILLIS){
                timeText = "just now";
            }else{
                timeText = DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }

        } catch (Exception e) {
            // A null or unparsable createdAt falls back to the raw stored string, which may itself
            // be null.
            timeText = realmGet$createdAt();
        }
        return timeText;
    }

    /**
     * Queries the default Realm on each call and returns the first row whose long id equals the
     * given int, or null if there is none.
     */
    public static LikeItem findItemById(int id){
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<LikeItem> query = realm.where(LikeItem.class)
                .equalTo("id", id);

        LikeItem result = query.findFirst();
        return result;
    }

    /**
     * Each proxy accessor returns or assigns its matching public field with no conversion.
     */
    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public String realmGet$partnerId() {
        return partnerId;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public void realmSet$partnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}

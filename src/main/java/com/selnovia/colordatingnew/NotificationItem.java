/*
 * Notification record stored in Realm and keyed by a unique id. Its text and type decide whether
 * it counts as a hidden profile, a match or a chat. The GMT createdAt timestamp is shown as
 * relative time, with a fallback to the raw string. Lookups by id use the default Realm, and the
 * realmGet/realmSet methods read and write the public fields for the proxy interface.
 */
package com.selnovia.colordatingnew;

import android.text.format.DateUtils;

import io.realm.NotificationItemRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationItem extends RealmObject implements NotificationItemRealmProxyInterface {

    /**
     * Primary key, so each stored id identifies exactly one notification.
     */
    @PrimaryKey
    public long id;
    public String text;
    public String photo;
    public String partnerId;
    public String userId;
    public String gender;
    public String createdAt;
    public int notificationType;
    public boolean unlocked;
    /**
     * Boxed so that it can be null when no distance is known.
     */
    public Double distance;
    public int age;

    public boolean isRead;

    //defined by notification type: 0 means hidden profile
    public Boolean isHiddenProfile(){
        // Unlocking overrides everything else, so an unlocked item is never hidden.
        if (unlocked)
        {
            return false;
        }

        // Matched by text as well as type: a locked item of type 2 whose text contains "Someone
        // liked you" is still hidden. A null text throws here.
        if (text.contains("Someone liked you"))
            return true;

        if (notificationType == 0)
            return true;

        return false;
    }

    public Boolean isMatch(){
        // Message text counts as a match as well as a chat, so a "sent you a message!" item is
        // both.
        if (text.contains("You matched with") || text.contains("sent you a message!"))
            return true;


        return false;
    }

    public Boolean isChat(){
        // Type 4 marks a chat even when the text lacks the message phrase.
        if (text.contains("sent you a message!") || notificationType == 4)
            return true;


        return false;
    }

    public  String getCreatedAt() {
        // Expects seconds precision with no zone or milliseconds, read as GMT; a new formatter is
        // built on each call.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            Date date = df.parse(createdAt);

            // Anything under a minute old, including a timestamp slightly in the future (negative
            // difference), shows "just now"; older items get an abbreviated relative span such as
            // minutes or hours ago.
            if (new Date().getTime() - date.getTime() < DateUtils.MINUTE_IN_MILLIS){
                return "just now";
            }
            else
                return DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        catch (Exception e){
            // Unparseable or null text is returned unchanged.
            return createdAt;
        }

    }

    /**
     * Looks up by the primary key in the default Realm and returns null when no row matches.
     */
    public static NotificationItem findItemById(int id) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<NotificationItem> query = realm.where(NotificationItem.class)
                .equalTo("id", id);
        NotificationItem result = query.findFirst();

        return result;
    }

    /**
     * Field accessors required by NotificationItemRealmProxyInterface.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$notificationType() {
        return notificationType;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$partnerId() {
        return partnerId;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public Double realmGet$distance() {
        return distance;
    }

    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public boolean realmGet$unlocked() {
        return unlocked;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public void realmSet$id(long id) {
        // The setters write the public fields directly, so they behave the same as assigning the
        // fields.
        this.id = id;
    }

    @Override
    public void realmSet$notificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$partnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public void realmSet$isRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public void realmSet$distance(Double distance) {
        this.distance = distance;
    }

    @Override
    public void realmSet$age(int age) {
        this.age = age;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$unlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }
}

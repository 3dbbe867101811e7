/*
 * A Realm-stored match record keyed by id, with its profile fields kept as strings. getMatchDate
 * turns the stored server timestamp into short relative text for display. The static finders query
 * the default Realm for the first record with a given id or user id. The realmGet$ and realmSet$
 * methods read and write the public fields for the MatchRealmProxyInterface contract.
 */
package com.selnovia.colordatingnew;

import android.text.format.DateUtils;

import io.realm.MatchRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Match extends RealmObject implements MatchRealmProxyInterface {
    /**
     * The primary key; findItemById matches on it.
     */
    @PrimaryKey public long id;

    public String photo;
    public String about;
    public String age;
    public String firstName;
    public String quote;
    public String userId;
    public String matchDate;

    /**
     * Under 60 000 ms old gives "just now"; anything older gives a relative span. The text is read
     * as GMT, as the server writes it. If parsing fails, the raw matchDate is returned.
     */
    public String getMatchDate(){

        // DateFormat.parse(String) reads from the start and ignores trailing text, so a timestamp
        // with fractional seconds or a zone suffix still parses up to the seconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        String result = "";
        try {
            Date date = df.parse(this.matchDate);

            // A date in the future gives a negative difference and also shows "just now"; for
            // example, a date 30 000 ms old shows "just now", while one 2 hours old takes the
            // relative branch.
            if (new Date().getTime() - date.getTime() < DateUtils.MINUTE_IN_MILLIS) {
                result = "just now";
            } else {
                // third argument is the minimum resolution in milliseconds
                result = DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }
        }
        catch (Exception e){
            // A null matchDate also ends up here, because parse throws on null, so null is
            // returned.
            result = this.matchDate;
        }
        return result;
    }


    /**
     * Returns the first match with this id, or null when there is none; the object returned is
     * tied to the default Realm instance opened here.
     */
    public static Match findItemById(int id) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Match> query = realm.where(Match.class).equalTo("id", id);
        Match result = query.findFirst();
        return result;
    }

    /**
     * Returns only the first record when several share the user id, or null when none does.
     */
    public static Match findItemByUserId(String id) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Match> query = realm.where(Match.class).equalTo("userId", id);
        Match result = query.findFirst();
        return result;
    }

    /**
     * Field accessors required by MatchRealmProxyInterface.
     */
    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public String realmGet$about() {
        return about;
    }

    @Override
    public String realmGet$quote() {
        return quote;
    }

    @Override
    public String realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$matchDate() {
        return matchDate;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public void realmSet$about(String about) {
        this.about = about;
    }

    @Override
    public void realmSet$quote(String quote) {
        this.quote = quote;
    }

    @Override
    public void realmSet$age(String age) {
        this.age = age;
    }

    @Override
    public void realmSet$matchDate(String matchDate) {
        this.matchDate = matchDate;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }
}

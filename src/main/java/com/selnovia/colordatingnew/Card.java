/*
 * Data holder for one profile card: identity, text, distance, photos and match details.
 * getMatchDate turns the stored timestamp into a month-and-day label, and mainPhoto picks the
 * photo shown for the card.
 */
package com.selnovia.colordatingnew;

import io.realm.annotations.PrimaryKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Card {

    @PrimaryKey
    public long id;
    public String userId;
    public String quote;
    public String about;
    public String firstName;
    public String age;
    public Double distance;
    public ArrayList<Photo> photos;
    public Boolean verified = false;
    public String matchDate;
    public Boolean shouldShowBadge = false;

    public Card() {}

    /**
     * Parses matchDate as yyyy-MM-dd'T'HH:mm:ss and formats it as the full month name plus the
     * day. If parsing fails, it returns the raw string unchanged.
     */
    public String getMatchDate(){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        String formattedDate = "";
        try {
            Date date = df.parse(matchDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
            formattedDate = sdf.format(date);
            return formattedDate;
        }
        catch (Exception e){
            formattedDate = matchDate;
        }
        return formattedDate;
    }

    /**
     * A null list gives a placeholder Photo whose url is "nothing", an empty list gives null, and
     * otherwise the first photo is returned.
     */
    public Photo mainPhoto() {
        Photo photo;
        if (photos != null) {
            photo = photos.size() > 0 ? photos.get(0) : null;
        }
        else {
            photo = new Photo();
            photo.url = "nothing";
        }

        return photo;
    }
}

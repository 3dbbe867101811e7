/*
 * Round-trips a signed-in profile through local storage: the test fills a CurrentUser's id, gender
 * and race lists, two photos and two flags, and calls saveLocalProfile. It then fetches the
 * current user again and checks that it reads as logged in and holds the same lists, photo count,
 * main photo and flags.
 */
package com.selnovia.colordatingnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CurrentUserTest extends AppTestCase {

    @Test
    public void theLocalProfileKeepsGendersRacesPhotosAndFlags() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CurrentUser user = CurrentUser.getCurrentUser(app);
        user.userId = "77";
        user.myGender = new ArrayList<>(Arrays.asList(new Gender(1)));
        user.seekingGender = new ArrayList<>(Arrays.asList(new Gender(0), new Gender(1)));
        user.myRace = new ArrayList<>(Arrays.asList(new Race(4)));
        user.seekingRace = new ArrayList<>(Arrays.asList(new Race(3), new Race(9)));
        // The second photo has only an id and no medium URL, so the reload must also cope with a
        // photo missing that field.
        user.photos = new ArrayList<>(Arrays.asList(
                new Photo(new JSONObject().put("id", "7").put("medium", "http://host/photos/7/medium")),
                new Photo(new JSONObject().put("id", "8"))));
        user.premium = true;
        user.verified = true;
        user.saveLocalProfile();

        CurrentUser back = CurrentUser.getCurrentUser(app);
        assertTrue(back.isLoggedIn());
        // List equality compares elements pairwise, in order, with their own equals, so both the
        // order and each Gender or Race value must come back unchanged.
        assertEquals(user.myGender, back.myGender);
        assertEquals(user.seekingGender, back.seekingGender);
        assertEquals(user.myRace, back.myRace);
        assertEquals(user.seekingRace, back.seekingRace);
        assertEquals(2, back.photos.size());
        // mainPhoto is expected to be the first photo added, with its medium URL intact after the
        // reload.
        assertEquals("7", back.mainPhoto().id);
        assertEquals("http://host/photos/7/medium", back.mainPhoto().medium);
        assertTrue(back.premium);
        assertTrue(back.verified);
    }
}

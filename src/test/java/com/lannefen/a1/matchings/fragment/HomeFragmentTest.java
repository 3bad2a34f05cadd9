/*
 * Tests Home's matching through MainActivity. It covers which candidates may be shown, how the
 * match score is built from age gap, shared hobbies and distance, and the prompt when location
 * services are off. It also covers the chat, profile and report actions on the current match. Each
 * test seeds users and block lists through Fixtures before signing up and opening the main screen,
 * because Home queries when drawn and shows its match a second later.
 */
package com.lannefen.a1.matchings.fragment;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannefen.a1.matchings.MainActivity;
import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.chat.MessageActivity;
import com.lannefen.a1.matchings.models.ChatModel;
import com.lannefen.a1.matchings.models.ReportModel;
import com.lannefen.a1.matchings.models.UserModel;
import com.lannefen.a1.matchings.navi.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity main;

    /**
     * Looks views up through the activity, since Home's views belong to its window.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so the database work and callbacks it starts have finished before
     * anything is asserted.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void matchShowsTheOtherSexWithItsScoreAndStoresMyLocation() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        // The fix is set before the screen opens, so Home has it for its first load.
        shadowOf(manager()).simulateLocation(here);
        put("users/eve", located(user("eve", "Eve", "female", 25, "music", "movies"), 48.85, 2.35));
        // Same place, age and hobbies as the female candidate but male, so only sex keeps him out
        // for a male user.
        put("users/max", located(user("max", "Max", "male", 25, "music", "movies"), 48.85, 2.35));
        String me = signUpAs(user(null, "Bob", "male", 25, "music", "movies", "art"));
        main = openMain();

        UserModel.Location stored = read("users/" + me + "/location", UserModel.Location.class);
        assertEquals(48.85, stored.latitude, 1e-9);
        // The name shown is the only candidate of the other sex.
        assertEquals("Eve", text(R.id.tv_name));
        // age gap 0 -> 30, two shared hobbies -> 20, 0 km -> 30
        assertEquals("80", text(R.id.tv_num));
        // The description link is visible once a match is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_des).getVisibility());
    }

    @Test
    public void candidatesBlockedSameSexImagelessNamedNullOrFarAreLeftOut() {
        // The one female candidate, excluded by sex for a female user even though she is at the
        // same place.
        put("users/her", located(user("her", "Her", "female", 30), 10, 10));
        // Each male candidate except Him is left out for a single reason: no image URL, the
        // literal name null, ten degrees of latitude away, or being on my block list.
        UserModel noImage = user("noimage", "NoImage", "male", 30);
        noImage.profileImageUrl = null;
        put("users/noimage", noImage);
        put("users/nullname", user("nullname", "null", "male", 30));
        // Ten degrees of latitude from me, roughly 1100 km away.
        put("users/far", located(user("far", "Far", "male", 30), 20, 10));
        put("users/blocked", user("blocked", "Blocked", "male", 30));
        put("users/him", located(user("him", "Him", "male", 30), 10, 10));
        String me = signUpAs(located(user(null, "Ann", "female", 30), 10, 10));
        put("lists/" + me + "/blocked", true);
        main = openMain();
        // the pick is random: twelve draws all miss one leaked candidate once in 4096 runs
        for (int i = 0; i < 12; i++) {
            assertEquals("Him", text(R.id.tv_name));
            // Each click draws a new match, and only Him may ever be drawn.
            click(R.id.img_match);
            waitForMatch();
        }
    }

    @Test
    public void scoreCapsHobbiesAndGivesNoDistancePointsWithoutALocation() {
        // Neither user has a location, so the distance part of the score is zero.
        put("users/eve", user("eve", "Eve", "female", 27, "a", "b", "c", "d", "e"));
        signUpAs(user(null, "Bob", "male", 25, "a", "b", "c", "d", "e"));
        main = openMain();
        // age gap 2 -> 22, five shared hobbies capped at 40, unknown distance -> 0
        assertEquals("62", text(R.id.tv_num));
    }

    @Test
    public void scoreGivesTenFromFiveYearsApartAndLosesDistancePointsPerKilometre() {
        // One degree of latitude apart, which gives the 110.6 km the expected score is based on.
        put("users/eve", located(user("eve", "Eve", "female", 30), 11, 10));
        signUpAs(located(user(null, "Bob", "male", 25), 10, 10));
        main = openMain();
        // age gap 5 -> 10, no shared hobby -> 0, 110.6 km -> 23
        assertEquals("33", text(R.id.tv_num));
    }

    @Test
    public void noCandidateShowsTheEmptyState() {
        // No other user exists, so Home has no candidate.
        signUpAs(user(null, "Bob", "male", 25));
        main = openMain();
        assertFalse(main.findViewById(R.id.tv_name).isShown());
        assertFalse(main.findViewById(R.id.tv_des).isShown());
        click(R.id.img_chat);
        // Chat without a match shows a toast and starts no activity.
        assertEquals(main.getString(R.string.matchfirst), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Turns off both providers before opening the screen, checks that the prompt appears, that no
     * match is shown and that matching asks to wait, then returns the dialog for each test to
     * answer.
     */
    private AlertDialog locationOff() {
        shadowOf(manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        put("users/eve", user("eve", "Eve", "female", 25));
        signUpAs(user(null, "Bob", "male", 25));
        main = openMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.turn_on_gps), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // While the dialog is up, Home shows no match yet.
        assertEquals("", text(R.id.tv_name));
        click(R.id.img_match);
        assertEquals(main.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        return dialog;
    }

    private static LocationManager manager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void locationOffCancelLoadsWithoutLocation() {
        // Cancel loads without a location; the candidate has no location either and is still
        // shown.
        locationOff().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForMatch();
        assertEquals("Eve", text(R.id.tv_name));
    }

    @Test
    public void locationOffOkOpensSettingsAndChecksAgainOnReturn() {
        locationOff().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // One provider is switched back on before the result arrives, so the check on return finds
        // location available.
        shadowOf(manager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Delivers the settings screen's result to MainActivity as though the user had come back
        // from it.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        waitForMatch();
        assertEquals("Eve", text(R.id.tv_name));
    }

    private String matchEve() {
        put("users/eve", user("eve", "Eve", "female", 25));
        String me = signUpAs(user(null, "Bob", "male", 25));
        main = openMain();
        return me;
    }

    @Test
    public void chatCreatesARoomOnceThenReusesIt() {
        String me = matchEve();
        // The first chat with a match creates a room and opens it.
        click(R.id.img_chat);
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("eve", first.getStringExtra("destinationUid"));
        String room = first.getStringExtra("chatroomUid");
        ChatModel chat = read("chatrooms/" + room, ChatModel.class);
        // The room records both members, each mapped to true, and its own key under chatroomKey.
        assertEquals(2, chat.users.size());
        assertTrue(chat.users.get(me) && chat.users.get("eve"));
        assertTrue(chat.chatroomKey.get(room));

        // A second chat finds the existing room and passes the same key instead of creating
        // another.
        click(R.id.img_chat);
        assertEquals(room, shadowOf(main).getNextStartedActivity().getStringExtra("chatroomUid"));
    }

    @Test
    public void chatWithAMatchWhoBlockedMeIsRefused() {
        String me = matchEve();
        // Stored under the match's own block list, which is checked when chat is pressed.
        put("lists/eve/" + me, true);
        click(R.id.img_chat);
        assertEquals(main.getString(R.string.nochat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void descriptionOpensTheMatchProfile() {
        matchEve();
        click(R.id.tv_des);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("eve", profile.getStringExtra("destinationUid"));
    }

    @Test
    public void reportIsStoredAndTheOverlayCloses() {
        String me = matchEve();
        // Opens the report overlay, where btn1 closes it without writing and btn2 sends the
        // reason.
        click(R.id.tv_report);
        assertTrue(main.findViewById(R.id.btn1).isShown());
        click(R.id.btn1);
        // The closed overlay is removed from the view tree, so the button lookup returns null.
        assertNull(main.findViewById(R.id.btn1));
        // Closing the overlay writes no report.
        assertNull(read("report", Map.class));

        click(R.id.tv_report);
        ((EditText) main.findViewById(R.id.et_reason)).setText("rude");
        click(R.id.btn2);
        assertEquals(main.getString(R.string.reportsucceed), ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.btn2));
        // Exactly one report is stored under its key, and the report's id field repeats that key.
        Map<?, ?> reports = read("report", Map.class);
        assertEquals(1, reports.size());
        ReportModel report = read("report/" + reports.keySet().iterator().next(), ReportModel.class);
        assertEquals(reports.keySet().iterator().next(), report.getId());
        assertEquals(me, report.getReportUid());
        assertEquals("eve", report.getDestinationUid());
        assertEquals("rude", report.getReason());
    }
}

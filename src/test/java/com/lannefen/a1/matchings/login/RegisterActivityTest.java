/*
 * Exercises the sign-up screen in its two modes, chosen by the isGoogle extra: an email sign-up,
 * and profile completion for a user who is already signed in. Helpers type into fields, pick
 * hobbies in the multi-choice dialog and press the submit button. The tests then read the stored
 * users/<uid> record, the latest toast and the next started activity. They cover the stored fields
 * and their defaults, a duplicate email, the order of the form checks, how picked hobbies fill the
 * rows, the age list and the photo picker.
 */
package com.lannefen.a1.matchings.login;

import static com.lannefen.a1.matchings.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannefen.a1.matchings.Common;
import com.lannefen.a1.matchings.MainActivity;
import com.lannefen.a1.matchings.R;
import com.lannefen.a1.matchings.models.UserModel;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    /**
     * With false, the email and password rows are shown; with true they are hidden and the profile
     * of the user already signed in is completed.
     */
    private void open(boolean isGoogle) {
        Intent intent = new Intent().putExtra("isGoogle", isGoogle);
        activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills every text field; Google mode passes an empty email because that row is hidden.
     */
    private void fill(String email) {
        type(R.id.et_email, email);
        type(R.id.et_password, "secret1");
        type(R.id.et_name, "Eve");
        type(R.id.et_intro, "Likes hiking");
        type(R.id.et_job, "Nurse");
    }

    /**
     * Opens the hobby dialog, clicks each given index, then confirms; an index points into both
     * the hobby label array and the hobby2 key array, which the stored keys come from.
     */
    private void pickHobbies(int... indexes) {
        activity.findViewById(R.id.ll_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i : indexes) {
            dialog.getListView().performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sign-up finishes in work that FirebaseAuth posts to the main looper, so results are read
     * only after the idle() that follows the click.
     */
    private void submit() {
        activity.findViewById(R.id.btn).performClick();
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailSignUpStoresTheProfileAndOpensTheMainScreen() {
        open(false);
        fill("eve@example.com");
        activity.findViewById(R.id.female).performClick();
        pickHobbies(0, 2);
        activity.findViewById(R.id.ll_age).performClick();
        // The age list starts at 16, so item 4 stores age 20.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        submit();

        String uid = FirebaseAuth.getInstance().getUid();
        UserModel user = read("users/" + uid, UserModel.class);
        String[] keys = activity.getResources().getStringArray(R.array.hobby2);
        assertEquals(uid, user.uid);
        assertEquals("Eve", user.userName);
        assertEquals("female", user.sex);
        assertEquals(20, user.age);
        // The keys are sorted before comparing because the stored map keeps no set order; the
        // expected list assumes keys[0] sorts before keys[2].
        assertEquals(Arrays.asList(keys[0], keys[2]), Arrays.asList(user.hobbies.keySet().stream().sorted().toArray()));
        assertEquals(true, user.hobbies.get(keys[0]));
        assertTrue(user.profileImageUrl.contains("(1).png"));
        assertEquals("Likes hiking", user.intro);
        assertEquals("Nurse", user.job);
        assertTrue(user.timestamp instanceof Long);
        assertNotNull(user.pushToken);
        assertEquals(30, user.point);
        assertTrue(Common.isFirstloginDone(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailAlreadyUsedShowsFailAndWritesNothing() {
        // This email already has an account, so creating it again fails: the test expects a fail
        // toast, no users node, no next activity and a screen that stays open.
        signUp("eve@example.com");
        open(false);
        fill("eve@example.com");
        pickHobbies(0, 1);
        submit();
        assertEquals(activity.getString(R.string.fail), toast());
        // Reading the whole users node also shows that signUp itself wrote no users record.
        assertNull(read("users", Object.class));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUserCompletesTheProfileWithoutEmailAndPassword() {
        String uid = signUp("max@example.com");
        open(true);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_password).getVisibility());
        fill("");
        pickHobbies(1, 3);
        submit();
        UserModel user = read("users/" + uid, UserModel.class);
        // No sex or age was picked in this test, so the stored male and 16 are the screen's
        // defaults.
        assertEquals("male", user.sex);
        assertEquals(16, user.age);
        assertEquals("Nurse", user.job);
        assertEquals(10, user.point);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitChecksFieldsThenTooFewThenTooManyHobbies() {
        open(false);
        fill("eve@example.com");
        // Checks run in a fixed order: an empty field gives fillall before the hobby count is
        // looked at.
        type(R.id.et_job, "");
        submit();
        assertEquals(activity.getString(R.string.fillall), toast());
        type(R.id.et_job, "Nurse");
        // One hobby is too few and gives the title toast; the other tests submit with two.
        pickHobbies(0);
        submit();
        assertEquals(activity.getString(R.string.title), toast());
        // Seven picks are refused as soon as the dialog is confirmed, and submit then repeats the
        // same toast.
        pickHobbies(0, 1, 2, 3, 4, 5, 6);
        assertEquals(activity.getString(R.string.nomorethan6), toast());
        submit();
        assertEquals(activity.getString(R.string.nomorethan6), toast());
        // No check passed, so no account was ever created.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void pickedHobbiesFillTheRowsInOrder() {
        open(false);
        String[] labels = activity.getResources().getStringArray(R.array.hobby);
        // Labels fill tv1, tv2 and tv3 in index order; a third hobby makes ll2 visible while ll3
        // stays gone.
        pickHobbies(1, 4, 7);
        assertEquals(labels[1], text(R.id.tv1));
        assertEquals(labels[4], text(R.id.tv2));
        assertEquals(labels[7], text(R.id.tv3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll3).getVisibility());
        // Six picks, the most accepted, make ll3 visible and put the sixth label in tv6.
        pickHobbies(0, 1, 2, 3, 4, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll3).getVisibility());
        assertEquals(labels[5], text(R.id.tv6));
    }

    @Test
    public void agePickerListsTheAgesAndShowsThePickedOne() {
        open(false);
        activity.findViewById(R.id.ll_age).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The list runs upward from 16, so item 9 reads 25 (16 + 9).
        assertEquals("16", picker.getListView().getAdapter().getItem(0));
        assertEquals("17", picker.getListView().getAdapter().getItem(1));
        picker.getListView().performItemClick(null, 9, 9);
        assertEquals("25", text(R.id.tv_age));
    }

    @Test
    public void uploadPhotoShowsThePickedImageAndCancelKeepsThePlaceholder() {
        open(false);
        ImageView profile = (ImageView) activity.findViewById(R.id.img_profile);
        Drawable placeholder = profile.getDrawable();
        // The same result intent, pointing at the male drawable, is used for both the cancelled
        // pick and the accepted pick.
        Intent data = new Intent().setData(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.male));

        activity.findViewById(R.id.tv_upload).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled result leaves the very same placeholder drawable object in place.
        shadowOf(activity).receiveResult(pick.intent, RegisterActivity.RESULT_CANCELED, data);
        assertSame(placeholder, profile.getDrawable());

        activity.findViewById(R.id.tv_upload).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, RegisterActivity.RESULT_OK, data);
        // An accepted result shows a bitmap decoded from the picked uri; the next check makes sure
        // the placeholder was not already that image.
        assertTrue(((BitmapDrawable) profile.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.male)));
        assertFalse(((BitmapDrawable) profile.getDrawable()).getBitmap().sameAs(((BitmapDrawable) placeholder).getBitmap()));
    }
}

/*
 * Checks the profile and account flows under Robolectric against the stub server: the terms and
 * policy pages, showing the profile record and its map marker, renaming, changing the phone number
 * with a code, uploading a picture, storing the device's location and recording a push token. Each
 * change is checked in two places: the local session read through SQLiteHandler, and the server's
 * users table searched by user(). next() waits on the intents started by one given activity, and
 * open() checks the target class before building the screen. profile() opens MainActivity on the
 * profile tab and waits until the record has loaded.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalrelor.closeapp.activity.AddPictureActivity;
import com.zalrelor.closeapp.activity.ChangePhoneActivity;
import com.zalrelor.closeapp.activity.EditProfileActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.PolicyActivity;
import com.zalrelor.closeapp.activity.SignupActivity;
import com.zalrelor.closeapp.activity.TermsActivity;
import com.zalrelor.closeapp.activity.UpdatePhoneActivity;
import com.zalrelor.closeapp.firebase.MyFirebaseMessagingService;
import com.zalrelor.closeapp.fragment.ProfileFragment;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The application context, used for the session store, the cache directory and shared
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        StubServer.start();
    }

    /**
     * Reads the starts made by that one activity, not the application-wide queue.
     */
    private static Intent next(Activity a) {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fails unless the server answers 200, then reads the whole body into memory.
     */
    private static byte[] download(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return c.getInputStream().readAllBytes();
    }

    /** The server's record of the user with that numeric id. */
    private static JSONObject user(JSONObject session) throws Exception {
        // The cid from the sign-in response is decoded before it is compared with each row's id
        // field.
        String cid = new Functions().decrypt(session.getString("cid"));
        // StubServer.table gives the table as JSON array text, which is scanned row by row.
        JSONArray users = new JSONArray(StubServer.table("users"));
        for (int i = 0; i < users.length(); i++) {
            if (cid.equals(users.getJSONObject(i).optString("id"))) return users.getJSONObject(i);
        }
        throw new AssertionError("no user " + cid);
    }

    /**
     * Opens the local session store fresh on each call, so later updates are seen.
     */
    private String session(String key) {
        return new SQLiteHandler(app).getSession().get(key);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest toast equals the text; an earlier toast with the same text does not
     * count.
     */
    private static void awaitToast(String text) {
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The drawer's Profile page, loaded. */
    private static ProfileFragment profile() {
        // The tab extra "1" selects the profile page; idling the looper commits the fragment so it
        // can be found by its tag.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileFragment p = (ProfileFragment) main.getFragmentManager().findFragmentByTag("profile");
        // The progress bar is hidden once the record has arrived.
        TestSupport.await(() -> p.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return p;
    }

    private static void readPage(SignupActivity signup, int link, Class<? extends AppCompatActivity> type, String url,
                                 String title) throws Exception {
        TestSupport.press(signup.findViewById(link));
        // Opens the page that the link started from the signup screen.
        AppCompatActivity page = open(type, shadowOf(signup).getNextStartedActivity());
        // The WebView must have been asked to load exactly the configured address.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Downloads the same address to check that the server serves a page with the expected
        // heading.
        assertTrue(new String(download(url), StandardCharsets.UTF_8).contains("<h1>" + title + "</h1>"));
        TestSupport.press(page.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        // The back button must lead back to SignupActivity.
        assertEquals(SignupActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void termsAndPolicyShowTheServersPagesAndGoBackToSignup() throws Exception {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        readPage(signup, R.id.termsTxt, TermsActivity.class, new Config().termsUrl(), "Terms of Use");
        readPage(signup, R.id.policyTxt, PolicyActivity.class, new Config().policyUrl(), "Privacy Policy");
    }

    @Test
    public void theProfileShowsTheUsersRecord() throws Exception {
        TestSupport.signIn("Efua Mensah", "0244100001");
        ProfileFragment p = profile();
        View v = p.getView();
        assertEquals("Efua Mensah", text(v, R.id.nameTxt));
        assertEquals("0244100001", text(v, R.id.phoneTxt));
        // With no job profile on record, the subscribe row shows, the CV row is hidden and both
        // texts report that nothing is set.
        assertEquals(View.VISIBLE, v.findViewById(R.id.subscribeJobRel).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.view_cvRel).getVisibility());
        assertEquals("You have not updated your job profile yet.", text(v, R.id.personal_profile));
        assertEquals("No job interest on record",
                ((TextView) ((LinearLayout) v.findViewById(R.id.interested_jobs)).getChildAt(0)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) p.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.await(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        Marker home = map[0].getMarkers().get(0);
        // The marker must sit at 5.6 and -0.2; the 1e-9 tolerance allows for rounding in doubles.
        assertEquals(5.6, home.getPosition().latitude, 1e-9);
        assertEquals(-0.2, home.getPosition().longitude, 1e-9);
    }

    @Test
    public void theProfileLeftBeforeItsRecordArrivesDoesNotCrash() throws Exception {
        TestSupport.signIn("Abena Away", "0244100009");
        // The fragment is left straight after being shown and pending work is then run; the test
        // passes as long as nothing throws.
        TestSupport.leave(TestSupport.show(new ProfileFragment()));
        TestSupport.settle();
    }

    @Test
    public void aNewNameIsKeptInTheSessionAndShownInTheDrawer() throws Exception {
        JSONObject s = TestSupport.signIn("Kwame Asare", "0244100002");
        ProfileFragment p = profile();
        TestSupport.press(p.getView().findViewById(R.id.editRel));
        EditProfileActivity edit = open(EditProfileActivity.class, next(p.getActivity()));
        ((EditText) edit.findViewById(R.id.nameTxt)).setText("Kwame Asare Jr");
        TestSupport.press(edit.findViewById(R.id.updateRel));
        awaitToast("Your name has been changed to Kwame Asare Jr.");
        // The new name must be stored both in the local session and on the server.
        assertEquals("Kwame Asare Jr", session("name"));
        assertEquals("Kwame Asare Jr", user(s).getString("name"));

        // Going back home rebuilds MainActivity, whose drawer header must show the new name.
        TestSupport.press(edit.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        MainActivity main = open(MainActivity.class, next(edit));
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Kwame Asare Jr", text(header, R.id.nameTxt));
    }

    @Test
    public void anEmptyOrBlankNameIsRefused() throws Exception {
        JSONObject s = TestSupport.signIn("Ama Darko", "0244100003");
        EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
        EditText name = edit.findViewById(R.id.nameTxt);
        name.setText("");
        TestSupport.press(edit.findViewById(R.id.updateRel));
        // An empty name is caught on the field itself, with an error message and no request.
        assertEquals("Please enter your name", name.getError().toString());

        // Spaces alone pass the empty check but are then refused with a toast, leaving the name
        // unchanged in both places.
        name.setText("   ");
        TestSupport.press(edit.findViewById(R.id.updateRel));
        awaitToast("Please enter your name.");
        assertEquals("Ama Darko", session("name"));
        assertEquals("Ama Darko", user(s).getString("name"));
    }

    @Test
    public void aNewPhoneIsTakenOnlyWithTheCodeSentToIt() throws Exception {
        JSONObject s = TestSupport.signIn("Abena Osei", "0244100004");
        EditProfileActivity edit = Robolectric.setupActivity(EditProfileActivity.class);
        TestSupport.press(edit.findViewById(R.id.changePhoneRel));
        ChangePhoneActivity change = open(ChangePhoneActivity.class, next(edit));
        ((EditText) change.findViewById(R.id.phoneTxt)).setText("0244100005");
        ((EditText) change.findViewById(R.id.cphoneTxt)).setText("0244100005");
        TestSupport.press(change.findViewById(R.id.updateRel));
        UpdatePhoneActivity update = open(UpdatePhoneActivity.class, next(change));

        // The code the stub server last sent to the new number.
        String code = StubServer.lastCode("0244100005");
        EditText codeTxt = update.findViewById(R.id.codeTxt);
        // Picks a code that is certainly wrong: 2222 if the real code is 1111, otherwise 1111.
        codeTxt.setText(code.equals("1111") ? "2222" : "1111");
        TestSupport.press(update.findViewById(R.id.updateRel));
        awaitToast("Wrong code. Please enter the code sent to 0244100005.");
        // A wrong code leaves the old phone number in both the session and the server record.
        assertEquals("0244100004", session("phone"));
        assertEquals("0244100004", user(s).getString("phone"));

        codeTxt.setText(code);
        TestSupport.press(update.findViewById(R.id.updateRel));
        // The real code switches both records to the new number.
        awaitToast("Your phone number has been changed to 0244100005.");
        assertEquals("0244100005", session("phone"));
        assertEquals("0244100005", user(s).getString("phone"));
    }

    @Test
    public void aPickedPictureIsUploadedKeptAndServed() throws Exception {
        JSONObject s = TestSupport.signIn("Esi Quaye", "0244100006");
        ProfileFragment p = profile();
        TestSupport.press(p.getView().findViewById(R.id.defaultPicRel));
        AddPictureActivity add = open(AddPictureActivity.class, next(p.getActivity()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.press(add.findViewById(R.id.attachRel));
        // The chooser was started for a result, so its intent is kept in order to answer it below.
        Intent chooser = shadowOf(add).getNextStartedActivityForResult().intent;

        // Fetches a picture from the server's files and writes it to the cache, so the upload has
        // real bytes to send.
        byte[] picture = download("http://files.example/im_files/cat_food.png");
        File file = new File(app.getCacheDir(), "me.png");
        Files.write(file.toPath(), picture);
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // After the picker result, the screen shows the picked file's name.
        assertEquals("me.png", text(add, R.id.picname));
        TestSupport.press(add.findViewById(R.id.updateRel));
        awaitToast("Your picture has been updated.");

        String pic = session("pic");
        // The stored address must sit under the server's files folder and end with the uploaded
        // file's name; the address itself is the failure message.
        assertTrue(pic, pic.startsWith("http://files.example/im_files/") && pic.endsWith("me.png"));
        assertEquals(pic, user(s).getString("pic"));
        // Downloading the stored address must return exactly the uploaded bytes.
        assertArrayEquals(picture, download(pic));
    }

    @Test
    public void refreshingTheLocationStoresTheDevicesPlace() throws Exception {
        JSONObject s = TestSupport.signIn("Kojo Antwi", "0244100007");
        TestSupport.locate(5.65, -0.18);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_refresh_location);
        awaitToast("Successfully updated!");
        // The server stores the coordinates as the strings "5.65" and "-0.18".
        assertEquals("5.65", user(s).getString("lat"));
        assertEquals("-0.18", user(s).getString("long"));
    }

    @Test
    public void aNewPushTokenIsRecordedWithTheUser() throws Exception {
        JSONObject s = TestSupport.signIn("Akua Sarpong", "0244100008");
        // Delivers a new token to the messaging service, then starts MainActivity.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-token-4");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the sent_to_server preference turns true before checking the server record.
        TestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sent_to_server", false));
        assertEquals("device-token-4", user(s).getString("firebase_token"));
    }
}

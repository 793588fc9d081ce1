/*
 * Drives the app's job screens under Robolectric against a stub server, and checks what the
 * screens show and what the server's tables hold afterwards. Each test signs in its own phone
 * number and opens an activity or fragment. It acts on the views through TestSupport helpers and
 * follows each intent a screen starts by building the next activity from it. The static helpers
 * read the users and job_interests tables as JSON, wait for lists and started activities, and read
 * view text and dialog messages, so assertions can check server state as well as the UI.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.AddCVActivity;
import com.zalrelor.closeapp.activity.AddJobInterestActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.DeleteJobInterestActivity;
import com.zalrelor.closeapp.activity.JobsActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.NearbyJobsActivity;
import com.zalrelor.closeapp.activity.SearchedJobActivity;
import com.zalrelor.closeapp.activity.SubscribeActivity;
import com.zalrelor.closeapp.activity.UpdateJobProfileActivity;
import com.zalrelor.closeapp.fragment.ProfileFragment;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.JobsSearchResultsAdapter;
import com.zalrelor.closeapp.tab.JobsFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Shared client, used to decrypt the session from sign-in and to call the server directly
     * (subscribe, add an interest, build a CV URL), so a test can change state without going
     * through a screen.
     */
    private final Functions f = new Functions();

    @Before
    public void server() {
        // Runs before every test, so each test starts with the stub server up; rows are told apart
        // by the distinct phone number each test signs in with.
        StubServer.start();
    }

    private String session(String name, String phone) throws Exception {
        // Returns the decrypted session; tests that only need a signed-in user ignore the result.
        return f.decrypt(TestSupport.signIn(name, phone).getString("session"));
    }

    /** The user's record on the server. */
    private static JSONObject user(String phone) throws Exception {
        // Reads the whole table afresh on each call, so the record reflects changes the screens
        // just made; a phone with no row fails the test instead of returning null.
        JSONArray users = new JSONArray(StubServer.table("users"));
        for (int i = 0; i < users.length(); i++) {
            if (phone.equals(users.getJSONObject(i).getString("phone"))) return users.getJSONObject(i);
        }
        throw new AssertionError("no user " + phone);
    }

    private static int interests(String phone) throws Exception {
        JSONArray all = new JSONArray(StubServer.table("job_interests"));
        int n = 0;
        // Counts rows whose user equals this phone's id, looking the user up again for each row;
        // with an empty table it returns 0 without any lookup, otherwise an unknown phone fails
        // the test. Example: two rows for this user and one for another give 2.
        for (int i = 0; i < all.length(); i++) n += all.getJSONObject(i).getInt("user") == user(phone).getInt("id") ? 1 : 0;
        return n;
    }

    private static Intent next(Activity a) {
        // The one-element array lets the lambda keep the polled intent, since a lambda cannot
        // assign a local; getNextStartedActivity removes what it returns, so this yields the
        // oldest started intent and consumes it.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static ListView listed(Activity a, int count) {
        ListView list = a.findViewById(R.id.list);
        // Waits for the exact count, not just an adapter, so a list still filling from the server
        // is not read too early.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog has been shown, so an await on startsWith keeps polling
        // instead of throwing NullPointerException.
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    @Test
    public void drawerJobsListsACategorysJobsAllOrNearby() throws Exception {
        session("Esi Boateng", "0281000001");
        // The tab extra "3" is expected to bring up the fragment tagged job, and idling the main
        // looper lets its transaction run before the lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "3")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = main.getFragmentManager().findFragmentByTag("job").getView().findViewById(R.id.list);
        TestSupport.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
        assertEquals("Sales and Marketing", categories.getAdapter().getItem(2));

        // Clicking category position 2 opens a dialog: item 0 leads to all of the category's jobs
        // and item 1 to nearby ones, as the two intents that follow show.
        categories.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent all = next(main);
        assertEquals(JobsActivity.class.getName(), all.getComponent().getClassName());
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class, all).setup().get();
        assertEquals("Cook", ((JobItem) listed(jobs, 1).getAdapter().getItem(0)).getTitle());

        categories.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent nearby = next(main);
        // The nearby intent carries the category code as a string; here position 2 yields "3".
        assertEquals("3", nearby.getStringExtra("code"));
        TestSupport.locate(6.69, -1.62); // Kumasi: the cook's job is in Osu, Accra
        // The location is set before each NearbyJobsActivity is built, so the far instance ends
        // with the empty message and the close one lists the job.
        NearbyJobsActivity far = Robolectric.buildActivity(NearbyJobsActivity.class, nearby).setup().get();
        TestSupport.await(() -> !text(far, R.id.mgsTxt).isEmpty());
        assertEquals("There are no Sales and Marketing jobs near you at the moment.", text(far, R.id.mgsTxt));
        TestSupport.locate(5.57, -0.19);
        NearbyJobsActivity close = Robolectric.buildActivity(NearbyJobsActivity.class, nearby).setup().get();
        assertEquals("Cook", ((JobItem) listed(close, 1).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void jobsTabLeadsToSubscribeUntilPaidThenListsJobsMatchingMyInterests() throws Exception {
        String session = session("Kwame Asante", "0281000002");
        // Before payment the profile shows the subscribe area and hides the job area.
        profileShows(R.id.subscribeJobRel, R.id.jobArea);
        JobsFragment tab = TestSupport.show(new JobsFragment());
        Activity host = tab.getActivity();
        TextView message = tab.getView().findViewById(R.id.mgsTxt);
        // Text in the message view marks the unpaid tab as loaded before its subscribe link is
        // pressed.
        TestSupport.await(() -> message.getText().length() > 0);
        TestSupport.press(tab.getView().findViewById(R.id.subscribeJobRel));
        assertEquals(SubscribeActivity.class.getName(), next(host).getComponent().getClassName());

        // Tops up 20 and pays one year straight through f, then adds interest "2", so the next
        // profile and tab must pick up server state changed outside the UI.
        TestSupport.topUp(session, "20");
        assertEquals(1, f.subscribe(session, 1).getInt("success"));
        f.add_job_interest(session, "2");
        profileShows(R.id.jobArea, R.id.subscribeJobRel);
        JobsFragment paid = TestSupport.show(new JobsFragment());
        Activity again = paid.getActivity();
        ListView list = paid.getView().findViewById(R.id.list);
        TestSupport.await(() -> list.getAdapter() != null);
        // Only interest "2" was added, so exactly one matching job is expected.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pharmacy assistant", ((JobItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals(View.GONE, paid.getView().findViewById(R.id.subscribeJobRel).getVisibility());

        // The row is built from the adapter rather than found in the list; its action button opens
        // a popup whose call item is fired through the shadow's listener.
        TestSupport.press(list.getAdapter().getView(0, null, list).findViewById(R.id.action)); // call, not yet allowed to
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.call));
        // With CALL_PHONE not granted the screen must ask for it, and the loop drains every
        // started intent to check that none is ACTION_CALL.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(again).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; ) assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
    }

    /** Asserts that the profile tab, once loaded, shows the first view and not the second. */
    private static void profileShows(int shown, int hidden) {
        View v = TestSupport.show(new ProfileFragment()).getView();
        // The progress bar going away marks the profile as loaded; visibility read before that
        // would reflect the initial layout.
        TestSupport.await(() -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(shown).getVisibility());
        assertEquals(View.GONE, v.findViewById(hidden).getVisibility());
    }

    @Test
    public void subscribePaysTheYearsChosenFromTheWallet() throws Exception {
        // Wallet 50; spinner position 1 turns out to be two years billed at 40.00, leaving 50 - 40
        // = 10.0 and an expiry two years from today.
        TestSupport.topUp(session("Abena Ofori", "0281000003"), "50");
        SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        TestSupport.await(() -> text(a, R.id.walletTxt).endsWith("50.00"));
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
        // Idling runs the spinner's selection callback so the bill text is updated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(a, R.id.billTxt).endsWith("40.00"));

        TestSupport.press(a.findViewById(R.id.subscribeRel));
        TestSupport.await(() -> dialogMessage().startsWith("You have subscribed"));
        JSONObject me = user("0281000003");
        assertEquals(1, me.getInt("job_subscription"));
        assertEquals(10.0, me.getDouble("wallet"), 0.001);
        assertEquals(java.time.LocalDate.now().plusYears(2).toString(), me.getString("job_expiry"));
    }

    @Test
    public void subscribingWithTooLittleLeftInTheWalletIsRefusedByTheServer() throws Exception {
        String session = session("Kojo Badu", "0281000004");
        TestSupport.topUp(session, "20");
        SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // The screen loads a wallet of 20 and offers the subscribe button; the direct payment
        // below then empties the wallet while the screen still shows 20.
        TestSupport.await(() -> text(a, R.id.walletTxt).endsWith("20.00"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.subscribeRel).getVisibility());
        assertEquals(1, f.subscribe(session, 1).getInt("success")); // paid meanwhile from another phone

        TestSupport.press(a.findViewById(R.id.subscribeRel));
        // The server refuses the press, so the wallet stays 0 and the expiry stays at the one year
        // already paid.
        TestSupport.await(() -> dialogMessage().startsWith("You don't have enough money in your wallet."));
        assertEquals(0.0, user("0281000004").getDouble("wallet"), 0.001);
        assertEquals(java.time.LocalDate.now().plusYears(1).toString(), user("0281000004").getString("job_expiry"));
    }

    @Test
    public void addAndDeleteJobInterests() throws Exception {
        session("Yaw Darko", "0281000005");
        AddJobInterestActivity add = Robolectric.buildActivity(AddJobInterestActivity.class).setup().get();
        Spinner spinner = add.findViewById(R.id.spinner);
        TestSupport.await(() -> spinner.getAdapter() != null);
        for (String name : new String[] {"IT and Software", "Sales and Marketing"}) {
            // IT and Software sits at spinner position 2 and Sales and Marketing at 3; the next
            // test shows that the untouched selection is refused.
            spinner.setSelection(name.startsWith("IT") ? 2 : 3);
            // Idling lets the selection callback run before the add button reads it.
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.press(add.findViewById(R.id.updateRel));
            TestSupport.await(() -> (name + " has been added to your job interests.").equals(ShadowToast.getTextOfLatestToast()));
        }
        LinearLayout shown = add.findViewById(R.id.interested_jobs);
        // Child 1 is the second interest added, numbered from 1 in its text.
        assertEquals("2. Sales and Marketing", ((TextView) shown.getChildAt(1)).getText().toString());
        assertEquals(2, interests("0281000005"));

        TestSupport.press(add.findViewById(R.id.delRel));
        // The delete button on the add screen starts DeleteJobInterestActivity, and that intent
        // builds the screen.
        DeleteJobInterestActivity del = Robolectric.buildActivity(DeleteJobInterestActivity.class, next(add)).setup().get();
        ListView list = listed(del, 2);
        // Each pass long-presses the first row and presses the delete button in that row view,
        // then waits for the list to shrink to left (1, then 0) and checks that the server table
        // drops to the same count.
        for (int left : new int[] {1, 0}) {
            View row = list.getAdapter().getView(0, null, list);
            list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
            TestSupport.press(row.findViewById(R.id.delRel));
            TestSupport.await(() -> list.getAdapter().getCount() == left);
            assertEquals(left, interests("0281000005"));
        }
    }

    @Test
    public void addingAJobInterestWithoutChoosingOneIsRefused() throws Exception {
        session("Efua Sarpong", "0281000006");
        AddJobInterestActivity add = Robolectric.buildActivity(AddJobInterestActivity.class).setup().get();
        TestSupport.await(() -> ((Spinner) add.findViewById(R.id.spinner)).getAdapter() != null);
        TestSupport.press(add.findViewById(R.id.updateRel));
        // The toast is checked at once without waiting, and no row reaches the server.
        assertEquals("Please select a job interest.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, interests("0281000006"));
    }

    @Test
    public void updateJobProfile() throws Exception {
        session("Akosua Mensah", "0281000007");
        // The screen is opened with a profile extra, here empty.
        Intent fromProfile = new Intent(RuntimeEnvironment.getApplication(), UpdateJobProfileActivity.class).putExtra("profile", "");
        UpdateJobProfileActivity a = Robolectric.buildActivity(UpdateJobProfileActivity.class, fromProfile).setup().get();
        ((EditText) a.findViewById(R.id.profileTxt)).setText("Accountant, five years in audit.");
        TestSupport.press(a.findViewById(R.id.updateRel));
        TestSupport.await(() -> "Your job profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the typed text as it is.
        assertEquals("Accountant, five years in audit.", user("0281000007").getString("job_profile"));
    }

    @Test
    public void uploadMyCvAndOpenIt() throws Exception {
        session("Ama Serwaa", "0281000008");
        // A small file with a PDF header in the cache dir is what the picker will return; read
        // permission is granted up front so the screen does not stop to ask.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my_cv.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 Ama Serwaa, accountant".getBytes("UTF-8"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AddCVActivity a = Robolectric.buildActivity(AddCVActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.updateRel).getVisibility()); // no upload before a PDF is picked
        TestSupport.press(a.findViewById(R.id.attachRel));
        // The result is delivered against the very request the attach button started, with the
        // file's URI as data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("my_cv.pdf", text(a, R.id.cvname));
        assertEquals(View.VISIBLE, a.findViewById(R.id.updateRel).getVisibility());
        TestSupport.press(a.findViewById(R.id.updateRel));
        TestSupport.await(() -> "Your CV has been uploaded.".equals(ShadowToast.getTextOfLatestToast()));

        String cv = user("0281000008").getString("cv");
        // f.cv_url turns the stored cv value into a URL, and the bytes read back from it must
        // match what was written.
        try (InputStream in = new URL(f.cv_url(cv)).openStream()) {
            assertEquals("%PDF-1.4 Ama Serwaa, accountant", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void aJobFoundBySearchShowsAndLeadsToItsCompany() throws Exception {
        session("Kofi Owusu", "0281000009");
        // A hand-built JobItem is the single search result; later assertions rely on its title,
        // deadline, company id 1 and latitude.
        JobItem cook = new JobItem("Cook", "Cook lunch.", "Knows local dishes", "None", "Send us a message.", "2030-06-30",
                1, "u1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d", "Auntie Ama's Kitchen", "Home-style dishes",
                "http://files.example/im_files/logo_ama.png", "Greater Accra", "Accra", "Osu", "Mon-Sat", "Oxford Street",
                "GA-018-2345", "5.5560", "-0.1969", "", "0244000001", "");
        Activity main = Robolectric.setupActivity(Activity.class);
        RecyclerView results = new RecyclerView(main, null);
        results.setAdapter(new JobsSearchResultsAdapter(main, Collections.singletonList(cook)));
        // The RecyclerView is set as content so its row is laid out and can be pressed.
        main.setContentView(results); // its rows are made once it is on screen
        TestSupport.await(() -> results.getChildCount() == 1);
        TestSupport.press(results.getChildAt(0).findViewById(R.id.result_area));

        SearchedJobActivity a = Robolectric.buildActivity(SearchedJobActivity.class, next(main)).setup().get();
        assertEquals("Cook", text(a, R.id.titleTxt));
        assertEquals("2030-06-30", text(a, R.id.application_deadlineTxt));
        TestSupport.press(a.findViewById(R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.call));
        // Without CALL_PHONE, calling requests it, and Robolectric records that as a started
        // REQUEST_PERMISSIONS intent; consuming it here lets next(a) return the company screen.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.view_profile));
        Intent company = next(a);
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        // Company id and coordinates travel as string extras.
        assertEquals("1", company.getStringExtra("id"));
        assertEquals("5.5560", company.getStringExtra("latitude"));

        // The back-home view sits in the action bar's custom view and leads to MainActivity.
        TestSupport.press(a.getSupportActionBar().getCustomView().findViewById(R.id.backhome));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
    }
}

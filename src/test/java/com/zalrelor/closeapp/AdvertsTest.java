/*
 * Robolectric tests drive the advert screens against the stub server: posting through the drawer
 * form and ConfirmAdvertActivity, listing in AdvertsActivity, changing status through each row's
 * popup menu, and showing or opening adverts on Home. The helpers are used in a fixed order.
 * fragmentView signs in and fills the form, post confirms a prepared intent, list opens My Adverts
 * and waits for its adapter, and menu picks a row action and builds the screen it starts. All
 * tests read the application's shared queue of started activities, so started drains that queue
 * until the wanted class appears. clicks reads the stub server's adverts table to check that a
 * click was counted.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.ActivateAdvertActivity;
import com.zalrelor.closeapp.activity.AdvertActivity;
import com.zalrelor.closeapp.activity.AdvertsActivity;
import com.zalrelor.closeapp.activity.ConfirmAdvertActivity;
import com.zalrelor.closeapp.activity.DeleteAdvertActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.PauseAdvertActivity;
import com.zalrelor.closeapp.activity.ResumeAdvertActivity;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.tab.SearchFragment;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    /** The next started activity of that class (others, such as the picture chooser, are skipped). */
    private static Intent started(Class<?> c) {
        // A one-slot array lets the lambda store the match, because a lambda cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        // Each run of the check takes one intent off the started queue, so a non-matching intent,
        // or one with no component such as a chooser, is dropped for good.
        TestSupport.await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Fills every form field except the title and sets spinner position 2, which the confirm
     * intent later carries as target "2". It returns the form so a test can set or omit the title
     * before pressing submit.
     */
    private static View fragmentView(String name, String phone) throws Exception {
        TestSupport.signIn(name, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_advert, 0);
        // The fragment is added after the menu action has run, so its tag is awaited before its
        // view is read.
        TestSupport.await(() -> main.getFragmentManager().findFragmentByTag("advert") != null);
        View form = main.getFragmentManager().findFragmentByTag("advert").getView();
        // Fields are set only after the cost line mentions per click, which the test takes as the
        // sign that the form has finished loading.
        TestSupport.await(() -> ((TextView) form.findViewById(R.id.costTxt)).getText().toString().contains("per click"));
        ((EditText) form.findViewById(R.id.amountTxt)).setText("20");
        ((EditText) form.findViewById(R.id.descTxt)).setText("Warm loaves every morning.");
        ((EditText) form.findViewById(R.id.websiteTxt)).setText("http://bread.example");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);
        // Pressing attach starts the picture chooser for a result, which is answered below with a
        // file URI.
        TestSupport.press(form.findViewById(R.id.attachRel));
        File png = new File(main.getCacheDir(), "bread.png");
        // Writes a few bytes so that the chosen file exists and can be read; its contents are not
        // a real picture.
        Files.write(png.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Answers the chooser's own request intent with RESULT_OK and the file URI, as a gallery
        // app would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        return form;
    }

    /** What ConfirmAdvertActivity is handed: posts it and returns the intent it opens. */
    private static Intent post(Intent toConfirm) {
        // The prepared intent's extras hold every advert field, and pressing add posts them.
        ConfirmAdvertActivity confirm = Robolectric.buildActivity(ConfirmAdvertActivity.class, toConfirm).setup().get();
        TestSupport.press(confirm.findViewById(R.id.add_advertRel));
        // The redirect to My Adverts is awaited so that the next step sees the stored advert.
        return started(AdvertsActivity.class);
    }

    private static ListView list() {
        AdvertsActivity adverts = Robolectric.buildActivity(AdvertsActivity.class).setup().get();
        ListView list = (ListView) adverts.findViewById(R.id.list);
        // A new AdvertsActivity loads its rows afresh, and the adapter is only present once that
        // load has finished, hence the wait.
        TestSupport.await(() -> list.getAdapter() != null);
        return list;
    }

    /** Opens My Adverts, picks item on the menu of row, and returns the screen it starts. */
    private static <T extends Activity> T menu(int row, int item, Class<T> screen) {
        ListView list = list();
        // The row view is built straight from the adapter with no recycled view, and pressing its
        // action view opens that row's popup menu.
        TestSupport.press(list.getAdapter().getView(row, null, list).findViewById(R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item must be visible, which checks that the menu offers this action for the row's
        // current status.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // Invokes the popup's listener directly with the item, the same path that a tap takes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // The screen is built from the intent that the menu started, so it receives that advert's
        // extras.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private static void press(Activity screen, String status) {
        TestSupport.press(screen.findViewById(R.id.advertRel));
        // Waits until the screen's status text reads exactly the expected value.
        TestSupport.await(() -> ((TextView) screen.findViewById(R.id.statusTxt)).getText().toString().equals(status));
    }

    @Test
    public void postAnAdvertFromTheDrawerAndSeeItInMyAdverts() throws Exception {
        // The helper leaves the title empty, and it is filled in here.
        View form = fragmentView("Kofi Bakery", "0270000071");
        ((EditText) form.findViewById(R.id.titleTxt)).setText("Fresh Bread");
        TestSupport.press(form.findViewById(R.id.advertRel));
        Intent toConfirm = started(ConfirmAdvertActivity.class);
        // The target travels as a string, and "2" comes from the spinner position chosen in
        // fragmentView.
        assertEquals("2", toConfirm.getStringExtra("target"));

        // The intent that post returns is ignored; the list is reloaded to check what the server
        // stored.
        post(toConfirm);
        ListView list = list();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fresh Bread", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
        // A newly posted advert is listed as Inactive until it is activated.
        assertEquals("Inactive", ((TextView) row.findViewById(R.id.statusTxt)).getText().toString());
        assertEquals("The Whole Country", ((TextView) row.findViewById(R.id.targetTxt)).getText().toString());
    }

    @Test
    public void anEmptyTitleIsRefusedByTheServerAndTheFormShowsWhy() throws Exception {
        View form = fragmentView("Kofi Bakery", "0270000072");
        TestSupport.press(form.findViewById(R.id.advertRel));
        // The progress bar turning GONE marks the end of the request, after which the toast is
        // checked.
        TestSupport.await(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Please enter the title of your advert.", ShadowToast.getTextOfLatestToast());
        // Drains every started intent. One with a component would mean the app moved to another
        // screen, which must not happen on refusal, while componentless ones such as the chooser
        // are allowed.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void activatePauseResumeAndDeleteMyAdverts() throws Exception {
        // signIn's reply carries the session encrypted, and decrypt yields the plain session that
        // topUp needs later.
        String session = new Functions().decrypt(TestSupport.signIn("Esi Tailor", "0270000073").getString("session"));
        // The same intent serves both posts. Extras are overwritten, never cleared, so the second
        // post keeps the first one's image_path and changes only its title.
        Intent toConfirm = new Intent(RuntimeEnvironment.getApplication(), ConfirmAdvertActivity.class)
                .putExtra("amount", "10").putExtra("desc", "Made to measure.").putExtra("website", "")
                .putExtra("more", "Call 0270000073").putExtra("target", "1");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "suit.png");
        Files.write(png.toPath(), new byte[] {1, 2, 3});
        post(toConfirm.putExtra("title", "Suits").putExtra("image_path", png.getPath()));
        post(toConfirm.putExtra("title", "Dresses"));

        ActivateAdvertActivity activate = menu(0, R.id.activate, ActivateAdvertActivity.class);
        ((EditText) activate.findViewById(R.id.new_amountTxt)).setText("10");
        TestSupport.press(activate.findViewById(R.id.advertRel));
        // String.valueOf turns a missing toast into "null", so the check does not fail before any
        // toast appears. With an empty wallet, activation is refused.
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your wallet holds GH"));
        // The refused activation leaves the advert Inactive on the same screen.
        assertEquals("Inactive", ((TextView) activate.findViewById(R.id.statusTxt)).getText().toString());
        // Tops this session's wallet up by 10, after which a second press on the same screen
        // activates the advert.
        TestSupport.topUp(session, "10");
        press(activate, "Active");

        // Each step opens a fresh My Adverts list, so the status left by the previous step decides
        // which menu items are visible.
        press(menu(0, R.id.pause, PauseAdvertActivity.class), "Paused");
        press(menu(0, R.id.resume, ResumeAdvertActivity.class), "Active");
        // Deleting row 1 leaves a single advert, which the final list checks.
        press(menu(1, R.id.delete, DeleteAdvertActivity.class), "Deleted");

        ListView list = list();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Active", ((TextView) row.findViewById(R.id.statusTxt)).getText().toString());
        // The 10 put in at activation shows as the balance, with the cedi sign and two decimals.
        assertEquals("GH\u20B5 10.00", ((TextView) row.findViewById(R.id.balanceTxt)).getText().toString());
    }

    @Test
    public void homeShowsANearMeAdvertNearItsPosterOnly() throws Exception {
        Functions f = new Functions();
        String session = f.decrypt(TestSupport.signIn("Ato Grill", "0270000075").getString("session"));
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "grill.png");
        Files.write(png.toPath(), new byte[] {1, 2, 3});
        post(new Intent(RuntimeEnvironment.getApplication(), ConfirmAdvertActivity.class).putExtra("amount", "5")
                .putExtra("title", "Grill Nights").putExtra("desc", "Suya every night.").putExtra("website", "")
                .putExtra("more", "Behind the station.").putExtra("target", "1").putExtra("image_path", png.getPath()));
        // Here the wallet is topped up before activating, so the first press succeeds; 5 matches
        // the advert amount exactly.
        TestSupport.topUp(session, "5");
        ActivateAdvertActivity activate = menu(0, R.id.activate, ActivateAdvertActivity.class);
        ((EditText) activate.findViewById(R.id.new_amountTxt)).setText("5");
        press(activate, "Active");

        // Clearing the local session lets a second user sign in on the same device.
        new SQLiteHandler(RuntimeEnvironment.getApplication()).deleteSession(); // the device passes to a viewer
        String viewer = f.decrypt(TestSupport.signIn("Kwabena Far", "0270000076").getString("session"));
        // Before the viewer reports any location, the advert appears on Home.
        assertEquals("Grill Nights", advertOnHome());
        // Once the viewer's location is far from the poster's, Home must show a different advert
        // or none.
        f.update_current_location(viewer, 6.6885, -1.6244); // Kumasi, some 200 km away
        assertNotEquals("Grill Nights", advertOnHome());
    }

    /** The title in the advert box of Home's first tab (SearchFragment). */
    private static String advertOnHome() {
        SearchFragment home = TestSupport.show(new SearchFragment());
        // The progress bar turning GONE marks the end of the fragment's load, after which the
        // advert title is read.
        TestSupport.await(() -> home.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return TestSupport.text(home.getView(), R.id.ad_title);
    }

    @Test
    public void withNoActiveAdvertTheAdvertBoxOpensNothing() throws Exception {
        String session = new Functions().decrypt(TestSupport.signIn("Efo Noads", "0270000077").getString("session"));
        // Takes the real Home reply for this user and replaces its advert array with an empty one.
        JSONObject reply = new Functions().searchFragment(session).put("advert", new JSONArray()); // no active advert
        SearchFragment home = TestSupport.show(new SearchFragment());
        // load is an inner class of SearchFragment that the test cannot see, so reflection reaches
        // it. Its constructor takes the enclosing fragment, and calling onPostExecute directly
        // feeds it the altered reply without fetching it.
        Class<?> load = Class.forName(SearchFragment.class.getName() + "$load"); // Home's load, given that reply
        java.lang.reflect.Constructor<?> task = load.getDeclaredConstructor(SearchFragment.class);
        java.lang.reflect.Method done = load.getDeclaredMethod("onPostExecute", JSONObject.class);
        task.setAccessible(true);
        done.setAccessible(true);
        done.invoke(task.newInstance(home), reply);
        TestSupport.press(home.getView().findViewById(R.id.ad_box));
        // Pressing the empty advert box must start no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void openTheSponsoredAdvertCountsTheClickAndOpensItsWebsite() throws Exception {
        TestSupport.signIn("Yaw Reader", "0270000074");
        // Reads advert 1's click count first, so the wait below can expect exactly one more.
        int before = clicks();
        // Token "1" is the advert id that the click is counted against, the same id that clicks()
        // looks up. The extras hold no website.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), AdvertActivity.class)
                .putExtra("image", "http://files.example/im_files/advert_adom.png").putExtra("token", "1")
                .putExtra("title", "Adom Pharmacy").putExtra("desc", "Your health, our care: open every day.")
                .putExtra("more", "Free blood pressure checks.");
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, fromHome).setup().get();
        // Waits for both results of opening the advert: the website button appears and the server
        // has counted one click.
        TestSupport.await(() -> advert.findViewById(R.id.websiteRel).getVisibility() == View.VISIBLE && clicks() == before + 1);
        assertEquals("Free blood pressure checks.", ((TextView) advert.findViewById(R.id.moreTxt)).getText().toString());

        TestSupport.press(advert.findViewById(R.id.websiteRel));
        // The browser intent is taken from this activity's own started queue.
        Intent browser = shadowOf(advert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://adom-pharmacy.example", browser.getDataString());
    }

    private static int clicks() {
        try {
            JSONArray adverts = new JSONArray(StubServer.table("adverts"));
            // The loop has no bound. If id 1 is absent, getJSONObject throws a JSONException once
            // the index passes the end, and that exception becomes an AssertionError.
            for (int i = 0; ; i++) {
                if (adverts.getJSONObject(i).getInt("id") == 1) return adverts.getJSONObject(i).getInt("clicks");
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}

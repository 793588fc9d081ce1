/*
 * Drives the offer screens of the app under Robolectric against the stub server started before
 * each test: posting an offer, moving it through its statuses, nearby and country-wide listings,
 * following a company, search results and calls. Most steps chain the same way: an action starts
 * an activity, next() waits for that intent, and open() checks the intent targets the expected
 * screen before building it. list() waits for an adapter before any row is read, and press() waits
 * for the progress bar to hide so that status text is final. post() and manage() combine these
 * helpers into the flows of creating an offer and changing its status.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.ActivateOfferActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.ConfirmOfferActivity;
import com.zalrelor.closeapp.activity.DeleteOfferActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.MemberOffersActivity;
import com.zalrelor.closeapp.activity.MyOffersActivity;
import com.zalrelor.closeapp.activity.NearbyOffersActivity;
import com.zalrelor.closeapp.activity.OfferSubscriptionActivity;
import com.zalrelor.closeapp.activity.PauseOfferActivity;
import com.zalrelor.closeapp.activity.ResumeOfferActivity;
import com.zalrelor.closeapp.activity.SearchedOfferActivity;
import com.zalrelor.closeapp.activity.SubscribedOffersActivity;
import com.zalrelor.closeapp.activity.UnsubscribeOfferActivity;
import com.zalrelor.closeapp.fragment.OfferFragment;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.OfferItem;
import com.zalrelor.closeapp.other.OffersSearchResultsAdapter;
import com.zalrelor.closeapp.tab.OffersFragment;
import com.zalrelor.closeapp.tab.SearchFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    /**
     * Two latitude and longitude pairs given to TestSupport.locate; the tests expect offers near
     * the first pair and none near the second.
     */
    private static final double[] ACCRA = {5.6037, -0.1870}, KUMASI = {6.6885, -1.6244};

    /**
     * Runs before every test so that each test has the stub server to talk to.
     */
    @Before
    public void server() {
        StubServer.start();
    }

    /**
     * Polls until the application reports a started activity and returns its intent. The one-slot
     * array lets the lambda store what it found, because a lambda can only capture effectively
     * final locals. Each call consumes one intent from the queue, so calls must follow the order
     * in which activities start.
     */
    private static Intent next() {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Fails at once if the intent targets a different activity, then runs the screen through
     * create, start and resume with that intent so that its extras are read.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Builds the screen with Robolectric's default intent, which carries no extras.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the decor view so that an id anywhere in the window is found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The adapter is only set once loading has finished, so this waits for it; reading earlier
     * would see a null adapter.
     */
    private static ListView list(View v) {
        ListView l = v.findViewById(R.id.list);
        TestSupport.await(() -> l.getAdapter() != null);
        return l;
    }

    private static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /**
     * Collects every item's title in adapter order so that tests can compare both content and
     * order; each item must be an OfferItem or the cast fails.
     */
    private static List<String> titles(ListView l) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) titles.add(((OfferItem) l.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Opens the popup menu of a list row and picks an item, which must be shown. */
    private static void menu(View row, int item) {
        // Pressing the row's action view creates a popup, and ShadowPopupMenu then returns the
        // most recent one.
        TestSupport.press(row.findViewById(R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Checking visibility first makes a test fail when the menu hides that item for this user,
        // for example pause on another member's offer.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // Calls the click listener directly, because the shadow popup is never actually drawn for
        // a tap.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Builds a fresh row view from the adapter, with nothing to recycle, so the row can be
     * inspected even if the ListView has not laid it out.
     */
    private static View row(ListView l, int position) {
        return l.getAdapter().getView(position, null, l);
    }

    /**
     * Presses the button, then waits for the progress bar to be hidden before returning; a status
     * read before that point could still show the old value.
     */
    private static void press(Activity a, int button) {
        TestSupport.press(a.findViewById(button));
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * A plain activity that serves only as context and window for views built inside the test.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Taps an item of the home page's offer strip (1 Near Me, 2 The Whole Country, 3 Subscribed). */
    private static <T extends Activity> T strip(int item, Class<T> screen) {
        // The RecyclerView lays out its children after the fragment is shown, so the test waits
        // until all three are present.
        RecyclerView strip = TestSupport.show(new SearchFragment()).getView().findViewById(R.id.offer_categories);
        TestSupport.await(() -> strip.getChildCount() == 3);
        // item is 1-based: item 1 presses child 0 and item 3 presses child 2.
        TestSupport.press(strip.getChildAt(item - 1));
        return open(screen, next());
    }

    /** Posts an offer as ConfirmOfferActivity does once the form is checked, landing on My Offers. */
    private static void post(String title, String target) throws Exception {
        // ConfirmOfferActivity is given an image path, so a small file is written into the cache
        // directory first.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "offer.png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Opens the confirm screen with the extras the form sends (title, target code, description
        // and image path) and presses its add button.
        TestSupport.press(open(ConfirmOfferActivity.class, intent(ConfirmOfferActivity.class).putExtra("title", title).putExtra("target", target)
                .putExtra("desc", "Every weekend in May.").putExtra("image_path", picture.getPath()))
                .findViewById(R.id.add_offerRel));
        // Posting ends on My Offers; opening that screen consumes the start, so the next call to
        // next() only sees later starts.
        open(MyOffersActivity.class, next());
    }

    /** From My Offers, picks a menu item of the first offer, confirms on the screen it opens, returns the status shown. */
    private static String manage(int item, Class<? extends Activity> screen) {
        // Always acts on row 0, so the offer to manage must be the first row of My Offers.
        menu(row(list(open(MyOffersActivity.class)), 0), item);
        Activity a = open(screen, next());
        // activateRel is the confirm button pressed on every screen that manage opens, whatever
        // the action.
        press(a, R.id.activateRel);
        return text(a, R.id.statusTxt);
    }

    @Test
    public void postAnOfferFromTheHomePageButton() throws Exception {
        TestSupport.signIn("Efua Sam", "0260000001");
        // The tab extra "2" selects the offer form; idling the main looper commits the fragment
        // transaction so the fragment can be found by its tag.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tab", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getFragmentManager().findFragmentByTag("offer").getView();
        // Waiting for the cost text ensures the form has finished loading before its fields are
        // filled.
        TestSupport.await(() -> text(form, R.id.offerCostTxt).equals("GH\u20B5 5.00"));
        ((EditText) form.findViewById(R.id.titleTxt)).setText("Kelewele Saturday");
        ((EditText) form.findViewById(R.id.descTxt)).setText("Free kelewele with every plate.");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(2);

        File picture = new File(main.getCacheDir(), "kelewele.png");
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Pressing attach starts a picker, and the next line answers that start with RESULT_OK and
        // a file Uri, as a picker would.
        TestSupport.press(form.findViewById(R.id.attachRel));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        TestSupport.press(form.findViewById(R.id.nextRel));

        Intent toConfirm = next();
        // The picked file's path must reach the confirm screen unchanged.
        assertEquals(picture.getPath(), toConfirm.getStringExtra("image_path"));
        ConfirmOfferActivity confirm = open(ConfirmOfferActivity.class, toConfirm);
        // Spinner position 2, chosen above, shows up as "The Whole Country".
        assertEquals("The Whole Country", text(confirm, R.id.targetTxt));
        TestSupport.press(confirm.findViewById(R.id.add_offerRel));

        MyOffersActivity mine = open(MyOffersActivity.class, next());
        // A new offer starts out inactive, so both the toast and the row say it must be activated.
        assertEquals("Your offer has been posted. Activate it in My Offers to publish it.", ShadowToast.getTextOfLatestToast());
        View row = row(list(mine), 0);
        assertEquals("Kelewele Saturday", text(row, R.id.titleTxt));
        assertEquals("Inactive", text(row, R.id.statusTxt));
        assertEquals("The Whole Country", text(row, R.id.targetTxt));
    }

    @Test
    public void anEmptyTitleIsRefusedAndTheFormSaysWhy() throws Exception {
        TestSupport.signIn("Yaw Boateng", "0260000002");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tab", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        View form = main.getFragmentManager().findFragmentByTag("offer").getView();
        ((EditText) form.findViewById(R.id.descTxt)).setText("Half price on Mondays.");
        TestSupport.press(form.findViewById(R.id.nextRel));
        // The failing check still hides the progress bar, so waiting for that shows the check has
        // ended.
        TestSupport.await(() -> form.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Please enter the title of your offer.", ShadowToast.getTextOfLatestToast());
        // No activity starts when the title is empty.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void manageMyOfferThroughEachStatus() throws Exception {
        // The sign-in response's session field is passed through Functions.decrypt to get the
        // value that topUp takes.
        String session = new Functions().decrypt(TestSupport.signIn("Abena Ofori", "0260000003").getString("session"));
        post("Fufu Friday", "1");
        // Five matches the GH₵ 5.00 offer cost shown elsewhere, enough to activate once.
        TestSupport.topUp(session, "5");
        // Order matters: each step starts from the status the previous one left, going Active,
        // Paused, Active and then Deleted.
        assertEquals("Active", manage(R.id.activate, ActivateOfferActivity.class));
        assertEquals("Paused", manage(R.id.pause, PauseOfferActivity.class));
        assertEquals("Active", manage(R.id.resume, ResumeOfferActivity.class));
        assertEquals("Deleted", manage(R.id.delete, DeleteOfferActivity.class));
        // After the delete, My Offers has nothing to list and says so in a toast.
        open(MyOffersActivity.class);
        TestSupport.await(() -> "No offer on record.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOfferIsNotActivatedWhileTheWalletHoldsLessThanItsCost() throws Exception {
        TestSupport.signIn("Kwesi Appiah", "0260000004");
        post("Banku Sunday", "2");
        // No top-up is made, so the wallet holds 0.00, which is below the 5.00 cost, and the
        // status stays Inactive.
        assertEquals("Inactive", manage(R.id.activate, ActivateOfferActivity.class));
        assertEquals("Your wallet holds GH\u20B5 0.00, less than the offer cost of GH\u20B5 5.00. Please top up your wallet.",
                ShadowToast.getTextOfLatestToast());
        // A reloaded list confirms that the server kept the offer inactive.
        assertEquals("Inactive", text(row(list(open(MyOffersActivity.class)), 0), R.id.statusTxt));
    }

    @Test
    public void offersNearMeOnTheHomeTabAndTheStrip() throws Exception {
        TestSupport.signIn("Esi Mensah", "0260000005");
        TestSupport.locate(ACCRA[0], ACCRA[1]);
        OffersFragment offers = TestSupport.show(new OffersFragment());
        List<String> near = titles(list(offers.getView()));
        // indexOf returns -1 for a missing title, so the first condition requires the title to be
        // present; the second requires it to come before the other title.
        assertTrue(near.indexOf("Jollof Friday") >= 0 && near.indexOf("Jollof Friday") < near.indexOf("Free car wash"));
        // The strip's Near Me screen must list the same titles in the same order.
        assertEquals(near, titles(list(strip(1, NearbyOffersActivity.class))));
        offers.getFragmentManager().beginTransaction().detach(offers).commitNow(); // the tab swiped away and back
        offers.getFragmentManager().beginTransaction().attach(offers).commitNow();
        // After the fragment is detached and attached again, the list must still hold the same
        // titles.
        assertEquals(near, titles(list(offers.getView())));
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Counts the location listeners before leaving so the test can check that exactly one is
        // removed.
        int listening = shadowOf(location).getLocationUpdateListeners().size();
        TestSupport.leave(offers); // gone before a new fix: its tracker stops listening
        assertEquals(listening - 1, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void offersNearMeLoadOnceLocationIsGranted() throws Exception {
        TestSupport.signIn("Ama Later", "0260000011");
        OffersFragment offers = TestSupport.show(new OffersFragment()); // it asks for the location first
        TestSupport.locate(ACCRA[0], ACCRA[1]);
        // Delivers the grant to the fragment's callback directly; the list is expected to load
        // only after it.
        offers.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(titles(list(offers.getView())).contains("Jollof Friday"));
    }

    @Test
    public void anOfferFormLeftBeforeItsCheckReturnsDoesNotCrash() throws Exception {
        TestSupport.signIn("Kofi Away", "0260000012");
        OfferFragment form = TestSupport.show(new OfferFragment());
        // Pressing next starts the form's check, then the fragment is left and pending work is
        // run; the test passes as long as nothing throws.
        TestSupport.press(form.getView().findViewById(R.id.nextRel));
        TestSupport.leave(form);
        TestSupport.settle();
    }

    @Test
    public void theWholeCountrySeesOffersMeantForItFromAfar() throws Exception {
        TestSupport.signIn("Kofi Asante", "0260000006");
        TestSupport.locate(KUMASI[0], KUMASI[1]);
        NearbyOffersActivity near = strip(1, NearbyOffersActivity.class);
        // Near the second coordinates, Near Me shows its empty message instead of rows.
        TestSupport.await(() -> text(near, R.id.mgsTxt).equals("No offer nearby yet."));
        NearbyOffersActivity whole = strip(2, NearbyOffersActivity.class);
        // The screen's title is read from the custom action bar view.
        assertEquals("The Whole Country", text(whole.getSupportActionBar().getCustomView(), R.id.txtTitle));
        List<String> country = titles(list(whole));
        assertTrue(country.contains("Jollof Friday"));
        // The whole-country list holds one title and excludes the other, which only appears near
        // the first coordinates.
        assertFalse(country.contains("Free car wash"));
    }

    @Test
    public void followACompanysOffersFromItsPage() throws Exception {
        TestSupport.signIn("Adwoa Badu", "0260000007");
        TestSupport.locate(ACCRA[0], ACCRA[1]);
        ListView near = list(strip(1, NearbyOffersActivity.class));
        // Finds the row by its title, so the test does not depend on the list's order.
        menu(row(near, titles(near).indexOf("Jollof Friday")), R.id.view_profile);
        CompanyActivity company = open(CompanyActivity.class, next());
        TestSupport.press(company.findViewById(R.id.offersRel));
        // The intent is kept so that the company's offers screen can be built again after
        // subscribing.
        Intent toOffers = next();

        MemberOffersActivity offers = open(MemberOffersActivity.class, toOffers);
        menu(row(list(offers), 0), R.id.call); // the call permission is not granted: it is asked for, no call starts
        assertEquals(android.Manifest.permission.CALL_PHONE, shadowOf(offers).getLastRequestedPermission().requestedPermissions[0]);
        // Drains every intent started so far and checks that none of them places a call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
        menu(row(list(offers), 0), R.id.subscribe);
        press(open(OfferSubscriptionActivity.class, next()), R.id.subscribeRel);
        assertEquals("You will now see the offers of Auntie Ama's Kitchen.", ShadowToast.getTextOfLatestToast());
        // Subscribed (strip item 3) then lists just that company's offer.
        assertEquals(List.of("Jollof Friday"), titles(list(strip(3, SubscribedOffersActivity.class))));

        // Rebuilding from the saved intent reloads the offers, so that the unsubscribe item
        // reflects the new subscription.
        menu(row(list(open(MemberOffersActivity.class, toOffers)), 0), R.id.unsubscribe);
        press(open(UnsubscribeOfferActivity.class, next()), R.id.unsubscribeRel);
        SubscribedOffersActivity followed = strip(3, SubscribedOffersActivity.class);
        TestSupport.await(() -> text(followed, R.id.mgsTxt)
                .equals("You have not subscribed to any company's offers yet."));
    }

    @Test
    public void aFollowerIsNotifiedOfAnOfferActivatedAndTheNoticeOpensTheCompanysOffers() throws Exception {
        Functions f = new Functions();
        // One account signs up as the follower; signing in afterwards makes the other account the
        // current user, who will post.
        String fan = f.decrypt(TestSupport.signUp("Akosua Fan", "0260000009").getString("session"));
        JSONObject me = TestSupport.signIn("Kojo Chops", "0260000010");
        // The follower's push token and subscription are recorded through Functions directly
        // rather than through screens.
        f.record_firebase_token(fan, "akosua-9");
        f.subscribe_to_offer(fan, f.decrypt(me.getString("cid")));
        post("Chops Combo", "2");
        TestSupport.topUp(f.decrypt(me.getString("session")), "5");
        manage(R.id.activate, ActivateOfferActivity.class);
        // Activating the offer must yield exactly one delivery to the follower's token.
        assertEquals(1, TestSupport.deliver("akosua-9"));
        Intent notice = TestSupport.opened();
        assertEquals("Kojo Chops", notice.getStringExtra("name"));
        // The notice's intent opens the company's offers screen, which lists the newly activated
        // offer.
        assertEquals(List.of("Chops Combo"), titles(list(open(MemberOffersActivity.class, notice))));
    }

    /** Opens SearchedOfferActivity as a search result row does, for the first offer of a member. */
    private static SearchedOfferActivity searched(String memberId) {
        // Loads that member's offers to obtain a real OfferItem to feed the search adapter.
        ListView l = list(open(MemberOffersActivity.class, intent(MemberOffersActivity.class).putExtra("name", "").putExtra("id", memberId)));
        Activity results = host();
        // The results list is built in code inside the host activity, with a single item.
        RecyclerView rows = new RecyclerView(results, null);
        rows.setAdapter(new OffersSearchResultsAdapter(results, Collections.singletonList((OfferItem) l.getAdapter().getItem(0))));
        results.setContentView(rows); // its rows are made once it is on screen
        TestSupport.await(() -> rows.getChildCount() == 1);
        // Pressing a row's result area starts SearchedOfferActivity, as a real search result
        // would.
        TestSupport.press(rows.getChildAt(0).findViewById(R.id.result_area));
        return open(SearchedOfferActivity.class, next());
    }

    @Test
    public void anOfferFoundBySearchIsFollowedOrPausedByItsOwner() throws Exception {
        JSONObject me = TestSupport.signIn("Nana Yeboah", "0260000008");
        Functions f = new Functions();
        // Member id "3" is a different member from the signed-in user.
        SearchedOfferActivity other = searched("3");
        // The screen's content view is passed as the row, because menu() looks for the action view
        // inside it.
        menu(other.findViewById(android.R.id.content), R.id.subscribe);
        // On another member's offer the pause item is hidden.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.pause).isVisible());
        press(open(OfferSubscriptionActivity.class, next()), R.id.subscribeRel);
        assertEquals("You will now see the offers of Tema Auto Works.", ShadowToast.getTextOfLatestToast());

        post("Shito Special", "1");
        TestSupport.topUp(f.decrypt(me.getString("session")), "5");
        manage(R.id.activate, ActivateOfferActivity.class);
        // This time the member id is the signed-in user's own decoded cid.
        SearchedOfferActivity mine = searched(f.decrypt(me.getString("cid")));
        menu(mine.findViewById(android.R.id.content), R.id.pause);
        // On the user's own offer the subscribe item is hidden and pause is offered.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.subscribe).isVisible());
        PauseOfferActivity pause = open(PauseOfferActivity.class, next());
        press(pause, R.id.activateRel);
        assertEquals("Paused", text(pause, R.id.statusTxt));
    }

    @Test
    public void anOfferIsNotDeletedWithoutANetwork() throws Exception {
        TestSupport.signIn("Ekow Quansah", "0260000011");
        post("Waakye Wednesday", "1");
        menu(row(list(open(MyOffersActivity.class)), 0), R.id.delete);
        DeleteOfferActivity delete = open(DeleteOfferActivity.class, next());
        // With no active network, the delete request is not carried out and the status stays
        // Inactive.
        shadowOf((ConnectivityManager) delete.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(delete, R.id.activateRel);
        assertEquals("Inactive", text(delete, R.id.statusTxt));
    }

    @Test
    public void callingAnOffersCompanyFirstAsksForThePhonePermission() throws Exception {
        TestSupport.signIn("Ekua Mensah", "0260000012");
        SearchedOfferActivity offer = searched("3");
        menu(offer.findViewById(android.R.id.content), R.id.call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(offer).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the activity's started intents and checks that no call was placed while the
        // permission was missing.
        for (Intent started; (started = shadowOf(offer).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(started.getAction()));
        }
    }
}

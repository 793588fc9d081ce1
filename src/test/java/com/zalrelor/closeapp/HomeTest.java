/*
 * Exercises the main screen's pages against the stub server: the home dashboard and its strips,
 * the advert toggle, the home tabs, search, settings, announcements, share, feedback, help and the
 * navigation drawer. main() builds MainActivity, optionally with a "tab" extra whose number
 * matches the page's drawer position (6 announcements, 8 share, 9 feedback, 10 settings, 11 help).
 * page() returns a page's view, found by fragment tag. started() presses a view and returns the
 * Intent that press starts. Several tests go past the screen to Functions calls or StubServer
 * tables, so a change must show up in the server's data as well as on screen.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.zalrelor.closeapp.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.AdvertActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.MessageActivity;
import com.zalrelor.closeapp.activity.NearbyOffersActivity;
import com.zalrelor.closeapp.activity.SearchedJobActivity;
import com.zalrelor.closeapp.activity.SearchedOfferActivity;
import com.zalrelor.closeapp.activity.ServicesActivity;
import com.zalrelor.closeapp.activity.SubscribedNewsfeedActivity;
import com.zalrelor.closeapp.activity.SubscribedOffersActivity;
import com.zalrelor.closeapp.fragment.AnnouncementsFragment;
import com.zalrelor.closeapp.fragment.FeedbackFragment;
import com.zalrelor.closeapp.other.Config;
import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.tab.JobsFragment;
import com.zalrelor.closeapp.tab.OffersFragment;
import com.zalrelor.closeapp.tab.SearchFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
public class HomeTest {
    /**
     * Used to call the server directly, as the signed-in user or a second user, and to decrypt its
     * replies.
     */
    private final Functions f = new Functions();

    @Before
    public void server() {
        StubServer.start();
    }

    private static MainActivity main(String tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With a null tab the extra is left off and the activity opens on the page the tests find
        // under the "home" tag.
        if (tab != null) {
            i.putExtra("tab", tab);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        // settle() runs before returning, so callers read views only after the activity's start-up
        // work.
        settle();
        return main;
    }

    /** The options menu as the toolbar shows it. */
    private static Menu menu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static View page(MainActivity main, String tag) {
        // These pages are android.app fragments, so the framework FragmentManager is used rather
        // than the support one.
        return main.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private static Intent started(View clicked) {
        TestSupport.press(clicked);
        // Takes the oldest unread started Intent on the application, so each press consumes its
        // own start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The colour a placeholder shape shows: its art is one solid shape. */
    private static int colour(Drawable art) {
        // Casts, so any drawable that is not a GradientDrawable fails here. The shape's
        // ColorStateList default colour stands for the whole art.
        return ((GradientDrawable) art).getColor().getDefaultColor();
    }

    private String session(JSONObject json) throws Exception {
        return f.decrypt(json.getString("session"));
    }

    private List<String> peopleNearby(JSONObject user) throws Exception {
        // Asks the server, as the given user, for the search page data and decrypts the name of
        // each entry in its people_nearby array.
        JSONArray people = f.searchFragment(session(user)).getJSONArray("people_nearby");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.length(); i++) {
            names.add(f.decrypt(people.getJSONObject(i).getString("name")));
        }
        return names;
    }

    @Test
    public void homeShowsTheDashboardAndItsStripsOpenTheirScreens() throws Exception {
        // Public chat is turned on for the signed-in user first, so the strip below can prove it
        // still leaves out the viewer's own name.
        f.update_public_chat(session(TestSupport.signIn("Efua Home", "0220000101")), 1);
        View home = page(main(null), "home");

        ViewGroup categories = home.findViewById(R.id.categories);
        // Three category entries. The first must pass its token and name to the service list.
        assertEquals(3, categories.getChildCount());
        Intent services = started(categories.getChildAt(0));
        assertEquals(ServicesActivity.class.getName(), services.getComponent().getClassName());
        assertEquals("1", services.getStringExtra("token"));
        assertEquals("Food and Drinks", services.getStringExtra("name"));
        assertEquals(View.GONE, home.findViewById(R.id.jobRel).getVisibility());

        ViewGroup people = home.findViewById(R.id.people_nearby);
        View kofi = null;
        List<String> names = new ArrayList<>();
        // Collects every card's name and keeps the card whose name matches, which is pressed below
        // to open a chat.
        for (int i = 0; i < people.getChildCount(); i++) {
            names.add(((TextView) people.getChildAt(i).findViewById(R.id.nameTxt)).getText().toString());
            kofi = names.get(i).equals("Kofi Mensah") ? people.getChildAt(i) : kofi;
        }
        assertTrue(names.contains("Auntie Ama's Kitchen"));
        // One named entry must be present, while another and the signed-in user's own name must
        // both be absent.
        assertFalse(names.contains("Adom Pharmacy") || names.contains("Efua Home"));
        Intent chat = started(kofi);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("4", chat.getStringExtra("toid"));
        assertEquals("0", chat.getStringExtra("back_type"));

        Intent news = started(home.findViewById(R.id.view_all_newsfeedRel));
        assertEquals(SubscribedNewsfeedActivity.class.getName(), news.getComponent().getClassName());
        ViewGroup strip = home.findViewById(R.id.offer_categories);
        String[] labels = {"Near Me", "The Whole Country", "Subscribed"};
        Set<Integer> art = new HashSet<>();
        // Each offer entry's label is checked in order, and its placeholder colour goes into a
        // set; a set size of 3 means no two entries share a colour.
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], TestSupport.text(strip.getChildAt(i), R.id.nameTxt));
            art.add(colour(((ImageView) strip.getChildAt(i).findViewById(R.id.image)).getDrawable()));
        }
        assertEquals(3, art.size());
        Intent offers = started(strip.getChildAt(0));
        assertEquals(NearbyOffersActivity.class.getName(), offers.getComponent().getClassName());
        // The default of false makes a missing country extra fail the check.
        assertTrue(started(strip.getChildAt(1)).getBooleanExtra("country", false));
        assertEquals(SubscribedOffersActivity.class.getName(), started(strip.getChildAt(2)).getComponent().getClassName());
        View card = home.findViewById(R.id.latest_companyRel);
        assertEquals("Tema Auto Works", TestSupport.text(card, R.id.nameTxt));
        assertEquals("0244000003", TestSupport.text(card, R.id.phoneTxt));
        assertEquals("Community 1, behind the Shell station", TestSupport.text(card, R.id.landmarkTxt));
        assertEquals("Engine repair, servicing and car wash.", TestSupport.text(card, R.id.aboutTxt));
        Intent company = started(card);
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("Tema Auto Works", company.getStringExtra("name"));

        // the advert box shows the newest active advert: one without a website opens AdvertActivity
        String title = ((TextView) home.findViewById(R.id.ad_title)).getText().toString();
        // Finds the advert the box should show from the stub's adverts table: the row with status
        // 1 and the highest id. The ternary keeps the current pick unless a row is active and has
        // a higher id.
        JSONArray adverts = new JSONArray(StubServer.table("adverts"));
        JSONObject shown = null;
        for (int i = 0; i < adverts.length(); i++) {
            JSONObject a = adverts.getJSONObject(i);
            shown = a.optInt("status") == 1 && (shown == null || a.optInt("id") > shown.optInt("id")) ? a : shown;
        }
        assertEquals(shown.optString("title"), title);
        Intent ad = started(home.findViewById(R.id.ad_box));
        // Which branch runs depends on the stub data. An empty website means AdvertActivity opens
        // with the advert's id and more text; otherwise the website becomes the Intent's data.
        if (shown.optString("website").isEmpty()) {
            assertEquals(AdvertActivity.class.getName(), ad.getComponent().getClassName());
            assertEquals(shown.optString("id"), ad.getStringExtra("token"));
            assertEquals(shown.optString("more"), ad.getStringExtra("more"));
        } else {
            assertEquals(shown.optString("website"), ad.getDataString());
        }
    }

    @Test
    public void theAdvertBoxFoldsAwayAndBackUnderItsToggle() throws Exception {
        TestSupport.signIn("Akua Toggle", "0220000103");
        View home = page(main(null), "home");
        ImageView toggle = home.findViewById(R.id.hide_show_ad_imageView);
        // The toggle's colour records its open state. Two presses must hide and then show the box,
        // and restore the starting colour.
        int open = colour(toggle.getDrawable());
        TestSupport.press(toggle);
        assertEquals(View.GONE, home.findViewById(R.id.ad_box).getVisibility());
        assertNotEquals(open, colour(toggle.getDrawable()));
        TestSupport.press(toggle);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_box).getVisibility());
        assertEquals(open, colour(toggle.getDrawable()));
    }

    @Test
    public void homeSwitchesBetweenItsTabs() throws Exception {
        TestSupport.signIn("Yaw Tabs", "0220000102");
        TestSupport.locate(5.6, -0.2);
        MainActivity main = main(null);
        Fragment home = main.getFragmentManager().findFragmentByTag("home");
        assertTrue(home.getChildFragmentManager().findFragmentByTag("search") instanceof SearchFragment);
        assertEquals(View.GONE, home.getView().findViewById(R.id.people_nearbyRel).getVisibility()); // public chat off
        // Each tab press puts its own fragment under its tag in the home fragment's child manager.
        // settle() runs between presses so each change is done before the lookup.
        TestSupport.press(home.getView().findViewById(R.id.offersTabRel));
        settle();
        assertTrue(home.getChildFragmentManager().findFragmentByTag("offers") instanceof OffersFragment);
        TestSupport.press(home.getView().findViewById(R.id.jobsTabRel));
        settle();
        assertTrue(home.getChildFragmentManager().findFragmentByTag("jobs") instanceof JobsFragment);
        TestSupport.press(home.getView().findViewById(R.id.searchTabRel));
        settle();
        assertTrue(home.getChildFragmentManager().findFragmentByTag("search") instanceof SearchFragment);
    }

    @Test
    public void searchListsCompaniesOffersAndJobsAndOpensThem() throws Exception {
        TestSupport.signIn("Kojo Search", "0220000201");
        MainActivity main = main(null);
        Menu menu = menu(main);
        // The search item is selected through the activity first; its action view then receives
        // the query.
        main.onOptionsItemSelected(menu.findItem(R.id.action_search));
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // submit is false, so any results come from the query text changing, not from a submit.
        search.setQuery("Auntie Ama", false);
        TestSupport.await(() -> main.findViewById(R.id.searchProgress).getVisibility() == View.GONE);
        ViewGroup companies = main.findViewById(R.id.companies);
        assertEquals(1, companies.getChildCount());
        // findViewById returns the first match, so in each section this presses the first result's
        // clickable area.
        assertEquals(CompanyActivity.class.getName(), started(companies.findViewById(R.id.result_area)).getComponent().getClassName());
        Intent offer = started(main.findViewById(R.id.offers).findViewById(R.id.result_area));
        assertEquals(SearchedOfferActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("Jollof Friday", offer.getStringExtra("title"));
        Intent job = started(main.findViewById(R.id.jobs).findViewById(R.id.result_area));
        assertEquals(SearchedJobActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("Cook", job.getStringExtra("title"));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        TestSupport.signIn("Kwesi Nothing", "0220000202");
        MainActivity main = main(null);
        Menu menu = menu(main);
        main.onOptionsItemSelected(menu.findItem(R.id.action_search));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("zebra crossing", false);
        TestSupport.await(() -> main.findViewById(R.id.searchProgress).getVisibility() == View.GONE);
        TextView none = main.findViewById(R.id.no_results_foundTxt);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The message is a fixed phrase followed by the query exactly as typed.
        assertEquals("No results found for zebra crossing", none.getText().toString());
    }

    @Test
    public void settingsTurnPublicChatOnAndPeopleNearbyFollow() throws Exception {
        TestSupport.signIn("Kwame Settings", "0220000301");
        // A second user with public chat on acts as the observer: whether the signed-in user shows
        // up in its people-nearby list reveals the user's visibility.
        JSONObject other = TestSupport.signUp("Abena Nearby", "0220000302");
        f.update_public_chat(session(other), 1);
        MainActivity main = main(null);
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_settings));
        settle();
        Switch chat = page(main, "settings").findViewById(R.id.publicChatSwitch);
        assertFalse(chat.isChecked());
        assertFalse(peopleNearby(other).contains("Kwame Settings"));

        // Turning the switch on must add the user to the observer's list at once.
        TestSupport.press(chat);
        settle();
        assertEquals("Public chat turned on.", ShadowToast.getTextOfLatestToast());
        assertTrue(peopleNearby(other).contains("Kwame Settings"));

        // Reopening straight onto settings shows the stored state, checked; turning it off removes
        // the user from the list again.
        Switch again = page(main("10"), "settings").findViewById(R.id.publicChatSwitch);
        assertTrue(again.isChecked());
        TestSupport.press(again);
        settle();
        assertFalse(peopleNearby(other).contains("Kwame Settings"));
    }

    @Test
    public void announcementsListTheNewestFirst() throws Exception {
        TestSupport.signIn("Adwoa News", "0220000401");
        ViewGroup list = page(main("6"), "announcements").findViewById(R.id.announcementsL);
        // Exactly two announcements, with the newer one first.
        assertEquals(2, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("Wallet top ups"));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Welcome to CloseApp"));
    }

    @Test
    public void pagesLeftBeforeTheirRepliesArriveDoNotCrash() throws Exception {
        TestSupport.signIn("Ekua Gone", "0220000901");
        // Each page is shown and then left while its request is still pending. The final settle()
        // lets those replies arrive with no page left to update, and the test passes only if
        // nothing throws.
        TestSupport.leave(TestSupport.show(new SearchFragment()));
        TestSupport.leave(TestSupport.show(new AnnouncementsFragment()));
        FeedbackFragment feedback = TestSupport.show(new FeedbackFragment());
        ((EditText) feedback.getView().findViewById(R.id.feedbackTxt)).setText("Quick to use.");
        TestSupport.press(feedback.getView().findViewById(R.id.sendRel));
        TestSupport.leave(feedback);
        settle();
    }

    @Test
    public void shareSendsTheDownloadLink() throws Exception {
        TestSupport.signIn("Esi Share", "0220000501");
        Intent chooser = started(page(main("8"), "share").findViewById(R.id.shareRel));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND Intent in EXTRA_INTENT, and the shared text must
        // contain the download URL from Config.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(new Config().appDownloadUrl()));
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        // The cid returned at sign-in is decrypted so it can be compared with the user column of
        // the saved row.
        String cid = f.decrypt(TestSupport.signIn("Akua Feedback", "0220000601").getString("cid"));
        View page = page(main("9"), "feedback");
        ((EditText) page.findViewById(R.id.feedbackTxt)).setText("Finding a pharmacy was quick.");
        ((EditText) page.findViewById(R.id.suggestionTxt)).setText("Show opening hours on the map.");
        TestSupport.press(page.findViewById(R.id.sendRel));
        settle();
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        JSONArray table = new JSONArray(StubServer.table("feedback"));
        // The newest row is last in the table, so the feedback just sent is read from the end.
        JSONObject kept = table.getJSONObject(table.length() - 1);
        assertEquals(cid, kept.optString("user"));
        assertEquals("Finding a pharmacy was quick.", kept.optString("feedback"));
        assertEquals("Show opening hours on the map.", kept.optString("suggestion"));
    }

    @Test
    public void anEmptyFeedbackIsRefused() throws Exception {
        JSONObject user = TestSupport.signIn("Kofi Empty", "0220000602");
        View page = page(main("9"), "feedback");
        ((EditText) page.findViewById(R.id.suggestionTxt)).setText("Only a suggestion.");
        TestSupport.press(page.findViewById(R.id.sendRel));
        settle();
        // With the feedback field left empty, the form puts an error on that field and nothing
        // reaches the table.
        assertEquals("Please enter your feedback", ((EditText) page.findViewById(R.id.feedbackTxt)).getError().toString());
        assertFalse(StubServer.table("feedback").contains("Only a suggestion."));
        // The server is also called directly with blank feedback and must refuse it with its own
        // message.
        assertEquals("Please enter your feedback.", f.decrypt(f.feedback(session(user), " ", "x").getString("message")));
    }

    @Test
    public void helpShowsTheHelpTextAndReachesTheMakers() throws Exception {
        TestSupport.signIn("Ama Help", "0220000701");
        View page = page(main("11"), "help");
        assertTrue(((TextView) page.findViewById(R.id.helpTxt)).getText().toString().startsWith("Find a service"));
        Intent contact = started(page.findViewById(R.id.contactRel));
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // Contact opens a VIEW Intent on the contact URL from Config.
        assertEquals(new Config().contactUsUrl(), contact.getDataString());
    }

    @Test
    public void theDrawerOpensEachPageAndBackReturnsHome() throws Exception {
        TestSupport.signIn("Nana Drawer", "0220000801");
        MainActivity main = main(null);
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // titles and tags are parallel arrays indexed by drawer position.
        String[] titles = main.getResources().getStringArray(R.array.nav_item_activity_titles);
        String[] tags = {"home", "profile", "offer", "job", "advert", "top_up_wallet", "announcements", "chats",
                "share", "feedback", "settings", "help"};
        // Starts at 1 because entry 0 is home itself. After each page, back must return to home,
        // with home's title and fragment.
        for (int i = 1; i < tags.length; i++) {
            drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            settle();
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertTrue(main.getFragmentManager().findFragmentByTag(tags[i]) != null);
            main.onBackPressed();
            settle();
            assertEquals("Home", toolbar.getTitle().toString());
            assertTrue(main.getFragmentManager().findFragmentByTag("home") != null);
        }
        // Refresh starts MainActivity again, which shows up as a new start of the same class.
        main.onOptionsItemSelected(menu(main).findItem(R.id.action_refresh_app));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the news screens under Robolectric against a stub server: a company's news reached from
 * its profile, following and unfollowing that company from a post's menu, and the subscribed news
 * list changing as subscriptions change. Each test signs in its own phone number. Screens are read
 * once their progress bar is gone, and the next screen is built from the intent the previous one
 * started.
 */
package com.zalrelor.closeapp;

import static com.zalrelor.closeapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.NewsFeedActivity;
import com.zalrelor.closeapp.activity.SubscribeToNewsFeedActivity;
import com.zalrelor.closeapp.activity.SubscribedNewsfeedActivity;
import com.zalrelor.closeapp.activity.UnsubscribeToNewsFeedActivity;
import com.zalrelor.closeapp.other.Functions;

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
public class NewsTest {
    /**
     * Used only to decrypt a session and to follow or unfollow companies directly, bypassing the
     * screens.
     */
    private final Functions f = new Functions();

    @Before
    public void server() {
        StubServer.start();
    }

    /** The list of a news screen once loaded (or found empty). */
    private static ListView loaded(Activity a) {
        // Waits on the progress bar rather than the adapter, since an empty feed ends with a
        // message instead of rows.
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return (ListView) a.findViewById(R.id.list);
    }

    /** Auntie Ama's Kitchen's news, opened from its company profile. */
    private static NewsFeedActivity amasNews() {
        Intent company = new Intent().putExtra("id", "1").putExtra("name", "Auntie Ama's Kitchen")
                .putExtra("token", "u1a2b3c4d5e6f7a8b9c0d1e2f3a4b5c6d").putExtra("latitude", "5.5560")
                .putExtra("longitude", "-0.1969").putExtra("logo", "http://files.example/im_files/logo_ama.png")
                .putExtra("phone", "0244000001");
        // Keys with no value in this test are still put as empty strings, so the screen reads a
        // string for each of them.
        for (String k : new String[] {"about", "region", "town", "landmark", "opening_hrs", "alt_phone", "website",
                "direction", "ghana_post"}) {
            company.putExtra(k, "");
        }
        CompanyActivity profile = Robolectric.buildActivity(CompanyActivity.class, company).setup().get();
        TestSupport.press(profile.findViewById(R.id.newsfeedRel));
        // Pressing the news area on the profile must start NewsFeedActivity, and that intent
        // builds the news screen returned.
        Intent toNews = shadowOf(profile).getNextStartedActivity();
        assertEquals(NewsFeedActivity.class.getName(), toNews.getComponent().getClassName());
        return Robolectric.buildActivity(NewsFeedActivity.class, toNews).setup().get();
    }

    /** Opens the first post's menu, checks the one action it offers and picks it: the screen it starts. */
    private static Intent pick(ListView list, int action, int hidden) {
        TestSupport.press(list.getAdapter().getView(0, null, list).findViewById(R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The hidden item shows that the menu offers only one of subscribe or unsubscribe,
        // whichever fits the current state.
        assertFalse(popup.getMenu().findItem(hidden).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        // The started intent is read from the application's shadow because this helper has only
        // the list, not its activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aCompanysNewsOpensFromItsProfile() throws Exception {
        TestSupport.signIn("Efua Reader", "0201000001");
        ListView list = loaded(amasNews());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New lunch menu", text(row, R.id.titleTxt));
        assertEquals("Fufu with light soup every Friday from this week.", text(row, R.id.descTxt));
    }

    @Test
    public void theNewsMenuFollowsAndUnfollowsTheCompany() throws Exception {
        TestSupport.signIn("Kojo Follower", "0201000002");
        // Not yet following, so the menu must offer subscribe and pass company id "1" on.
        Intent toSubscribe = pick(loaded(amasNews()), R.id.subscribe, R.id.unsubscribe);
        assertEquals("1", toSubscribe.getStringExtra("id"));
        assertEquals(SubscribeToNewsFeedActivity.class.getName(), toSubscribe.getComponent().getClassName());
        SubscribeToNewsFeedActivity subscribe = Robolectric.buildActivity(SubscribeToNewsFeedActivity.class,
                toSubscribe).setup().get();
        TestSupport.press(subscribe.findViewById(R.id.subscribeRel));
        // The bottom area disappearing marks the request as finished before the toast is read.
        TestSupport.await(() -> subscribe.findViewById(R.id.bottomRel).getVisibility() == View.GONE);
        assertEquals("You will now receive news feed posts from Auntie Ama's Kitchen.", ShadowToast.getTextOfLatestToast());

        Intent toUnsubscribe = pick(loaded(amasNews()), R.id.unsubscribe, R.id.subscribe);
        assertEquals(UnsubscribeToNewsFeedActivity.class.getName(), toUnsubscribe.getComponent().getClassName());
        UnsubscribeToNewsFeedActivity unsubscribe = Robolectric.buildActivity(UnsubscribeToNewsFeedActivity.class,
                toUnsubscribe).setup().get();
        TestSupport.press(unsubscribe.findViewById(R.id.unsubscribeRel));
        TestSupport.await(() -> unsubscribe.findViewById(R.id.bottomRel).getVisibility() == View.GONE);
        assertEquals("You will no longer receive news feed posts from Auntie Ama's Kitchen.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("You've successfully unsubscribed to receive news feed posts from Auntie Ama's Kitchen",
                text(unsubscribe.getWindow().getDecorView(), R.id.mgsTxt));
        // After unfollowing, the menu offers subscribe again.
        pick(loaded(amasNews()), R.id.subscribe, R.id.unsubscribe);
    }

    @Test
    public void theSubscribedNewsChangesAsIFollowAndUnfollow() throws Exception {
        String session = f.decrypt(TestSupport.signIn("Adwoa Subscriber", "0201000003").getString("session"));
        SubscribedNewsfeedActivity none = Robolectric.setupActivity(SubscribedNewsfeedActivity.class);
        loaded(none);
        // With no subscriptions the list screen shows this message after loading.
        assertEquals("No news feed on record yet.", text(none.getWindow().getDecorView(), R.id.mgsTxt));

        // Following companies 1 and 2 directly gives two posts, and the post from company 2 is
        // listed first.
        f.subscribe_to_newsfeed(session, "1");
        f.subscribe_to_newsfeed(session, "2");
        ListView two = loaded(Robolectric.setupActivity(SubscribedNewsfeedActivity.class));
        assertEquals(2, two.getAdapter().getCount());
        assertEquals("Free blood pressure checks", text(two.getAdapter().getView(0, null, two), R.id.titleTxt));

        // Unfollowing company 2 leaves only company 1's post.
        f.unsubscribe_to_newsfeed(session, "2");
        ListView one = loaded(Robolectric.setupActivity(SubscribedNewsfeedActivity.class));
        assertEquals(1, one.getAdapter().getCount());
        assertEquals("New lunch menu", text(one.getAdapter().getView(0, null, one), R.id.titleTxt));
    }
}

/*
 * Exercises wallet top-ups under Robolectric against StubServer. Most tests sign a user in through
 * TestSupport, open the drawer's Top Up Wallet fragment in MainActivity, and send a payment
 * through its form. The test itself marks a payment paid with StubServer.markPaid, then advances
 * the main looper's clock so the fragment's delayed poll sees the change and updates the balance
 * and message. Other tests cover a payment left unpaid past the polling window, leaving the page
 * while a payment is open, an empty amount, and the WalletActivity transaction list reached from
 * the profile tab.
 */
package com.zalrelor.closeapp;

import static com.zalrelor.closeapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.WalletActivity;
import com.zalrelor.closeapp.fragment.TopUpWalletFragment;
import com.zalrelor.closeapp.other.Functions;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Used both to call the server directly and to decrypt the fields of its JSON replies.
     */
    private final Functions f = new Functions();

    @Before
    public void server() {
        StubServer.start();
    }

    /** The drawer's Top Up Wallet page, once it shows the balance. */
    private static View openTopUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_top_up_wallet, 0);
        View[] page = new View[1];
        // The fragment is looked up by tag on each pass because it may not be attached yet. The
        // wait ends once its view exists and the balance text is non-empty.
        TestSupport.await(() -> {
            TopUpWalletFragment top = (TopUpWalletFragment) main.getFragmentManager().findFragmentByTag("top_up_wallet");
            page[0] = top == null ? null : top.getView();
            return page[0] != null && !text(page[0], R.id.balanceTxt).isEmpty();
        });
        return page[0];
    }

    /** Chooses mobile money, fills the payer and the amount, and sends the top-up. */
    private static void pay(View page, String amount) {
        ((Spinner) page.findViewById(R.id.spinner)).setSelection(1);
        // Runs the main-thread work that setSelection queued, so the selection's effect on the
        // form is in place before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.nameTxt)).setText("Esi Owusu");
        ((EditText) page.findViewById(R.id.phoneTxt)).setText("0241234567");
        ((EditText) page.findViewById(R.id.amountTxt)).setText(amount);
        TestSupport.press(page.findViewById(R.id.topupRel));
    }

    /** The user's payments on the replacement server. */
    private JSONArray payments(JSONObject session) throws Exception {
        JSONArray all = new JSONArray(StubServer.table("payments")), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Payments are matched to the user by the decrypted cid from the sign-in reply; mine
            // keeps the order of the server's table.
            if (all.getJSONObject(i).optString("user").equals(f.decrypt(session.getString("cid")))) mine.put(all.get(i));
        }
        return mine;
    }

    @Test
    public void aPaymentMarkedPaidRaisesTheBalanceByTheAmount() throws Exception {
        JSONObject session = TestSupport.signIn("Esi Owusu", "0291000001");
        TestSupport.topUp(f.decrypt(session.getString("session")), "5");
        View page = openTopUp();
        assertEquals("GH\u20B5 5.00", text(page, R.id.balanceTxt));
        pay(page, "15");
        TestSupport.await(() -> !text(page, R.id.paymentDetailTxt).isEmpty());

        JSONArray mine = payments(session);
        // The test takes the user's last payment to be the 15 opened through the form, with the 5
        // from topUp coming earlier.
        StubServer.markPaid(mine.getJSONObject(mine.length() - 1).getString("trans_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the fragment's next poll
        // Looper time is advanced without a real wait. The expected balance is the 5 paid earlier
        // plus the 15 paid now, 20.00.
        TestSupport.await(() -> text(page, R.id.balanceTxt).equals("GH\u20B5 20.00"));
        assertEquals("Your payment of GH\u20B5 15.00 has been received. Your wallet balance is now GH\u20B5 20.00.",
                text(page, R.id.messageTxt));
    }

    @Test
    public void aScratchCardMarkedPaidRaisesTheBalanceByItsValue() throws Exception {
        JSONObject session = TestSupport.signIn("Ama Card", "0291000005");
        View page = openTopUp();
        ((Spinner) page.findViewById(R.id.spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.kuulpaySerialTxt)).setText("SN-4411");
        ((EditText) page.findViewById(R.id.kuulpayPinTxt)).setText("98765");
        // With spinner index 3 chosen, the form is sent with a serial and pin and no amount typed.
        TestSupport.press(page.findViewById(R.id.topupRel));
        TestSupport.await(() -> !text(page, R.id.paymentDetailTxt).isEmpty());

        // The second argument, 10, is the value the test expects to be credited, since no amount
        // was typed; both the balance and the message then show 10.00.
        StubServer.markPaid(payments(session).getJSONObject(0).getString("trans_id"), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the fragment's next poll
        TestSupport.await(() -> text(page, R.id.balanceTxt).equals("GH\u20B5 10.00"));
        assertEquals("Your payment of GH\u20B5 10.00 has been received. Your wallet balance is now GH\u20B5 10.00.",
                text(page, R.id.messageTxt));
    }

    @Test
    public void aPaymentLeftUnpaidIsReportedAndTheBalanceStays() throws Exception {
        JSONObject session = TestSupport.signIn("Kwame Unpaid", "0291000002");
        View page = openTopUp();
        pay(page, "15");
        TestSupport.await(() -> !text(page, R.id.paymentDetailTxt).isEmpty());

        // The extra second past two minutes makes sure the last poll and the give-up both fall
        // inside the advanced time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the fragment polls for 2 minutes
        TestSupport.await(() -> text(page, R.id.messageTxt).startsWith("Your payment of GH\u20B5 15.00 has not been received"));
        assertEquals("GH\u20B5 0.00", text(page, R.id.balanceTxt));
        // The balance is also read from the server directly, so the 0.00 is not only what the page
        // last showed.
        assertEquals("GH\u20B5 0.00", f.decrypt(f.wallet_balance(f.decrypt(session.getString("session"))).getString("balance")));
        // The payment stays pending on the server because nothing called markPaid for it.
        assertEquals("pending", payments(session).getJSONObject(0).getString("status"));
    }

    @Test
    public void leavingTheTopUpStopsPollingForThePayment() throws Exception {
        JSONObject session = TestSupport.signIn("Kofi Leaves", "0291000006");
        View page = openTopUp();
        pay(page, "15");
        TestSupport.await(() -> !text(page, R.id.paymentDetailTxt).isEmpty());
        // The fragment is removed before the payment is marked paid, so any poll still scheduled
        // would find it paid.
        TestSupport.leave(((MainActivity) page.getContext()).getFragmentManager().findFragmentByTag("top_up_wallet"));
        StubServer.markPaid(payments(session).getJSONObject(0).getString("trans_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // the 2 minutes it would poll
        // settle runs posted main-thread work and drains the serial AsyncTask queue, so a poll or
        // reply still pending from the removed fragment runs within this test rather than after
        // it. The test has no assertion beyond that.
        TestSupport.settle();
    }

    @Test
    public void anEmptyAmountIsRefusedBeforeAnyPaymentIsOpened() throws Exception {
        JSONObject session = TestSupport.signIn("Abena Empty", "0291000003");
        View page = openTopUp();
        pay(page, "");
        assertEquals("Please enter amount", ((EditText) page.findViewById(R.id.amountTxt)).getError().toString());
        // The error is read at once after the press, and the server must hold no payment for this
        // user.
        assertEquals(0, payments(session).length());
    }

    @Test
    public void theWalletListsATopUpAsATransaction() throws Exception {
        JSONObject session = TestSupport.signIn("Yaw Wallet", "0291000004");
        TestSupport.topUp(f.decrypt(session.getString("session")), "20");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("tab", "1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.press(main.getFragmentManager().findFragmentByTag("profile").getView().findViewById(R.id.walletRel));
        // The intent is read right after the press, with no wait, so the test expects
        // WalletActivity to be started on the click itself.
        Intent toWallet = shadowOf(main).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), toWallet.getComponent().getClassName());

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, toWallet).setup().get();
        ListView list = (ListView) wallet.findViewById(R.id.list);
        // The adapter is set asynchronously, so the test waits for it before counting rows.
        // Exactly one row is expected: the 20 from topUp.
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // getView with no view to reuse builds row 0 directly, without laying out the list. The
        // amount shows as 20.00 and the method, mtn, appears in the description.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Wallet top up (mtn)", text(row, R.id.descTxt));
        assertEquals("20.00", text(row, R.id.amountTxt));
        assertEquals("GH\u20B5 20.00", text(wallet.getWindow().getDecorView(), R.id.balanceTxt));
    }
}

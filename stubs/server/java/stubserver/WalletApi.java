// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.Collections;
import java.util.List;
import org.json.JSONObject;

/**
 * The wallet: users.wallet is the balance, wallet_transactions {user, desc, amount, date, time} its
 * history. Money comes in only through a payment: top_up_wallet.php opens one as "pending" in
 * payments {trans_id, user, vendor, amount, status}; a KuulPay scratch card (vendor kuulpay_scratch_card)
 * comes with its serial and pin and no amount, which stays 0 until the provider tells the card's value.
 * The payment provider is a billing service, so its replacement never pays by itself: only a test's own
 * call, StubServer.markPaid(trans_id) or markPaid(trans_id, value) (a card's value), marks a payment
 * paid, which credits the wallet once. Other areas charge the wallet with charge().
 * payment_response.php answers the provider's response ("" while pending), payment_status.php the
 * outcome with the balance; wallet_balance.php the balance, wallet.php the transactions (newest first).
 */
public final class WalletApi {
    private WalletApi() {}

    public static void register(StubServer s) {
        s.route("top_up_wallet.php", r -> topUp(s, r));
        s.route("payment_response.php", r -> {
            JSONObject p = payment(s, r);
            if (p == null) return Json.fail("No such payment.").plain("response", "");
            return Json.ok("Payment " + p.optString("status") + ".")
                    .plain("response", "paid".equals(p.optString("status")) ? "paid" : "");
        });
        s.route("payment_status.php", r -> {
            JSONObject p = payment(s, r);
            if (p == null) return Json.fail("No such payment.").put("balance", "");
            String balance = shown(balance(r.user())), of = p.optDouble("amount") > 0 ? " of " + shown(p.optDouble("amount")) : "";
            if (!"paid".equals(p.optString("status"))) {
                return Json.fail("Your payment" + of + " has not been received yet."
                        + " Your wallet balance is " + balance + ".").put("balance", balance);
            }
            return Json.ok("Your payment" + of + " has been received."
                    + " Your wallet balance is now " + balance + ".").put("balance", balance);
        });
        s.route("wallet_balance.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.").put("balance", "");
            return Json.ok("Wallet balance.").put("balance", shown(balance(user)));
        });
        s.route("wallet.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.").list("wallet", List.of()).put("balance", "");
            List<JSONObject> l = s.store.where("wallet_transactions", "user", user.opt("id"));
            Collections.reverse(l);
            return Json.ok("Wallet.").list("wallet", l, "desc", "amount", "date", "time").put("balance", shown(balance(user)));
        });
        s.control("mark_paid", a -> {
            JSONObject p = s.store.find("payments", "trans_id", a[0]);
            if (p == null) return null;
            if (!"paid".equals(p.optString("status"))) {
                if (a.length > 1) set(p, "amount", amount(a[1])); // the value the provider tells, a scratch card's
                if (p.optDouble("amount") <= 0) throw new IllegalArgumentException("a scratch card is paid with its value");
                set(p, "status", "paid");
                credit(s.store, s.store.get("users", p.opt("user")), p.optDouble("amount"), "Wallet top up (" + p.optString("vendor") + ")");
            }
            return p.toString();
        });
    }

    static Json topUp(StubServer s, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.").put("trans_id", "");
        boolean card = r.param("vendor").equals("kuulpay_scratch_card");
        double amount = card ? 0 : amount(r.param("amount"));
        if (card && (r.param("kuulpay_serial").trim().isEmpty() || r.param("kuulpay_pin").trim().isEmpty())) {
            return Json.fail("Please enter the serial and pin of your scratch card.").put("trans_id", "");
        }
        if (!card && amount <= 0) return Json.fail("Please enter the amount to top up.").put("trans_id", "");
        String trans = Store.token();
        s.store.insert("payments", rec("trans_id", trans, "user", user.opt("id"), "vendor", r.param("vendor"),
                "amount", amount, "status", "pending", "date", StubServer.now()));
        return Json.ok(card ? "Your scratch card is being checked." : "Please approve the payment of " + money(amount) + " on your phone.")
                .put("trans_id", trans);
    }

    /** The session user's payment named by parameter trans_id, or null. */
    static JSONObject payment(StubServer s, Request r) {
        JSONObject user = r.user(), p = s.store.find("payments", "trans_id", r.param("trans_id"));
        return user == null || p == null || !Store.same(p.opt("user"), user.opt("id")) ? null : p;
    }

    /** An amount with the app's currency, e.g. "GH\u20B5 12.50". */
    static String shown(double amount) {
        return "GH\u20B5 " + money(amount);
    }

    /** The user's balance. */
    public static double balance(JSONObject user) {
        return user.optDouble("wallet", 0);
    }

    /** Takes amount from the user's wallet with a transaction; false, and nothing taken, when it holds less. */
    public static synchronized boolean charge(Store store, JSONObject user, double amount, String desc) {
        if (amount <= 0 || balance(user) < amount) return false;
        move(store, user, -amount, desc);
        return true;
    }

    static void credit(Store store, JSONObject user, double amount, String desc) {
        move(store, user, amount, desc);
    }

    private static void move(Store store, JSONObject user, double amount, String desc) {
        set(user, "wallet", balance(user) + amount);
        store.insert("wallet_transactions", rec("user", user.opt("id"), "desc", desc, "amount", money(amount),
                "date", StubServer.today(), "time", StubServer.now().substring(11)));
    }

    /** An amount as the app shows it, e.g. "12.50". */
    public static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;
import static stubserver.Store.set;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

/**
 * Jobs (api_contract.md §4, but company_jobs.php): job categories, the jobs of a category (all or near
 * the device), the jobs matching the user's interests, job interests {user, category}, the job profile,
 * the yearly job subscription paid from the wallet (users.job_subscription 1 until users.job_expiry),
 * and the CV upload https://cvhost.example/cv.php, which keeps the PDF among the files and its URL in
 * users.cv (Functions.cv_url leaves a URL as it is). A category's code is its id.
 */
public final class JobsApi {
    /** Price of one year of job subscription. */
    static final double COST = 20;
    /** How far a job may be from the device to count as nearby, in km. */
    static final double NEARBY_KM = 30;

    private JobsApi() {}

    public static void register(StubServer s) {
        Store st = s.store;
        s.route("job_categories.php", r -> Json.ok("Choose a job category.")
                .list("categories", categories(st, false), "name", "image", "code"));
        s.route("jobs.php", r -> jobs(st, r, false));
        s.route("nearby_jobs.php", r -> jobs(st, r, true));
        s.route("jobs_fragment.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.of().put("feedback", 2).put("message", "Please sign in again.");
            if (!subscribed(user)) return Json.of().put("feedback", 1)
                    .put("message", "Subscribe to job alerts to see the jobs that match your interests.");
            List<JSONObject> mine = st.where("job_interests", "user", user.opt("id"));
            if (mine.isEmpty()) return Json.of().put("feedback", 2)
                    .put("message", "Add job interests on your profile to see the jobs that match them.");
            List<JSONObject> jobs = new ArrayList<>();
            for (JSONObject j : st.list("jobs")) {
                if (open(j) && !st.where("job_interests", i -> Store.same(i.opt("user"), user.opt("id"))
                        && Store.same(i.opt("category"), j.opt("category"))).isEmpty()) jobs.add(Blocks.job(st, j));
            }
            return Json.of().put("feedback", 3).put("message", "No jobs match your interests at the moment.")
                    .list("jobs", jobs);
        });
        s.route("job_data.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.").list("categories", List.of()).list("interests", List.of());
            return Json.of().list("categories", categories(st, true), "name", "code").list("interests", interests(st, user));
        });
        s.route("add_job_interest.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.").list("interests", List.of());
            JSONObject cat = st.get("job_categories", r.param("c"));
            Json out;
            if (cat == null) {
                out = Json.fail("Please select a job interest.");
            } else if (!st.where("job_interests", i -> Store.same(i.opt("user"), user.opt("id"))
                    && Store.same(i.opt("category"), cat.opt("id"))).isEmpty()) {
                out = Json.fail(cat.optString("name") + " is already one of your job interests.");
            } else {
                st.insert("job_interests", rec("user", user.opt("id"), "category", cat.opt("id")));
                out = Json.ok(cat.optString("name") + " has been added to your job interests.");
            }
            return out.list("interests", interests(st, user));
        });
        s.route("job_interests.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.").list("interests", List.of());
            return Json.ok("Your job interests.").list("interests", interests(st, user));
        });
        s.route("delete_job_interest.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            JSONObject i = st.get("job_interests", r.param("did"));
            if (i == null || !Store.same(i.opt("user"), user.opt("id"))) return Json.fail("This job interest is not on record.");
            st.delete("job_interests", "id", i.opt("id"));
            return Json.ok("The job interest has been deleted.").list("interests", interests(st, user));
        });
        s.route("update_job_profile.php", r -> {
            JSONObject user = r.user();
            if (user == null) return Json.fail("Please sign in again.");
            if (r.param("profile").trim().isEmpty()) return Json.fail("Please enter your job profile.");
            set(user, "job_profile", r.param("profile").trim());
            return Json.ok("Your job profile has been updated.");
        });
        s.route("subscription_cost.php", r -> {
            JSONObject user = r.user();
            return Json.of().put("cost", WalletApi.money(COST))
                    .put("wallet", WalletApi.money(user == null ? 0 : WalletApi.balance(user)));
        });
        s.route("subscribe.php", r -> subscribe(st, r));
        s.route("cv.php", r -> {
            JSONObject user = r.user();
            Request.Part file = r.file("file");
            if (user == null) return Crypt.encrypt("Please sign in again.");
            if (file == null || !file.filename.toLowerCase().endsWith(".pdf")) return Crypt.encrypt("Please choose a PDF file.");
            set(user, "cv", s.files.save(file));
            return Crypt.encrypt("Your CV has been uploaded.");
        });
    }

    /** The jobs of category cat, all or (nearby) those within NEARBY_KM of the device at lat/lon, nearest first. */
    static Json jobs(Store st, Request r, boolean nearby) {
        if (r.user() == null) return Json.fail("Please sign in again.").list("jobs", List.of());
        JSONObject cat = st.get("job_categories", r.param("cat"));
        List<JSONObject> jobs = new ArrayList<>();
        for (JSONObject j : st.where("jobs", "category", r.param("cat"))) {
            JSONObject b = Blocks.job(st, j);
            if (open(j) && (!nearby || km(r, b) <= NEARBY_KM)) jobs.add(b);
        }
        if (nearby) jobs.sort(Comparator.comparingDouble(b -> km(r, b)));
        return Json.ok("There are no " + (cat == null ? "" : cat.optString("name") + " ") + "jobs"
                + (nearby ? " near you" : "") + " at the moment.").list("jobs", jobs);
    }

    static double km(Request r, JSONObject job) {
        return Blocks.km(r.param("lat"), r.param("lon"), job.optString("latitude"), job.optString("longitude"));
    }

    /** Pays years x COST from the wallet and extends the subscription; refused when the wallet holds less. */
    static Json subscribe(Store st, Request r) {
        JSONObject user = r.user();
        if (user == null) return Json.fail("Please sign in again.");
        int years;
        try {
            years = Integer.parseInt(r.param("yrs").trim());
        } catch (NumberFormatException e) {
            years = 0;
        }
        if (years < 1 || years > 5) return Json.fail("Please choose from 1 to 5 years.");
        double bill = COST * years;
        if (!WalletApi.charge(st, user, bill, "Job subscription, " + years + " year" + (years == 1 ? "" : "s"))) {
            return Json.fail("You don't have enough money in your wallet. The subscription costs GH\u20B5 "
                    + WalletApi.money(bill) + " and your wallet balance is GH\u20B5 "
                    + WalletApi.money(WalletApi.balance(user)) + ". Please top up your wallet.");
        }
        String from = subscribed(user) ? user.optString("job_expiry") : StubServer.today();
        String until = java.time.LocalDate.parse(from).plusYears(years).toString();
        set(user, "job_subscription", 1);
        set(user, "job_expiry", until);
        return Json.ok("You have subscribed to job alerts until " + until + ".");
    }

    /** Whether the user's job subscription is paid and not expired. */
    public static boolean subscribed(JSONObject user) {
        return user.optInt("job_subscription") == 1 && user.optString("job_expiry").compareTo(StubServer.today()) >= 0;
    }

    /** A job is open until its deadline (yyyy-MM-dd) has passed. */
    static boolean open(JSONObject job) {
        return job.optString("deadline").isEmpty() || job.optString("deadline").compareTo(StubServer.today()) >= 0;
    }

    /** Job categories as {name, image, code}, after a "select" entry with an empty code when asked. */
    static List<JSONObject> categories(Store st, boolean select) {
        List<JSONObject> out = new ArrayList<>();
        if (select) out.add(rec("name", "Select a job category", "image", "", "code", ""));
        for (JSONObject c : st.list("job_categories")) out.add(rec("name", c.opt("name"), "image", c.opt("image"), "code", c.opt("id")));
        return out;
    }

    /** The user's job interests as {name, id}. */
    static List<JSONObject> interests(Store st, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject i : st.where("job_interests", "user", user.opt("id"))) {
            JSONObject c = st.get("job_categories", i.opt("category"));
            out.add(rec("name", c == null ? "" : c.opt("name"), "id", i.opt("id")));
        }
        return out;
    }
}

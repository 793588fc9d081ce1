// Part of the replacement for the app's PHP backend (stub server used by the tests).
package stubserver;

import static stubserver.Store.rec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONObject;

/**
 * The business directory (api_contract.md §3): services.php (a category's services), regions.php and
 * towns.php (the spinners, each led by an empty-code "Select ..." entry the app treats as no choice),
 * companies_in_country / _in_region / _in_town.php and companies_nearby.php (the companies offering a
 * service, the last ordered by distance from lat/long), company_services.php and company_jobs.php
 * (a company's services and the jobs its owner posted). Tables: business_categories, services
 * {id, category, name, image}, company_services {company, service}, companies, regions, towns {region},
 * jobs {user}. A service's token is its id, a region's and a town's code their id, a company's token
 * its owner's uid.
 */
public final class DirectoryApi {
    private DirectoryApi() {}

    public static void register(StubServer s) {
        Store st = s.store;
        s.route("services.php", r -> services(st, r));
        s.route("regions.php", r -> r.user() == null ? Json.fail("Please sign in again.").plain("total", 0)
                .list("regions", List.of())
                : Json.of().plain("total", st.list("regions").size())
                .list("regions", choices("Select region", st.list("regions")), "name", "code"));
        s.route("towns.php", r -> r.user() == null ? Json.fail("Please sign in again.").list("towns", List.of())
                : Json.of().list("towns", choices("Select town", st.where("towns", "region", r.param("region"))),
                "name", "code"));
        s.route("companies_in_country.php", r -> companies(st, r, c -> true, ""));
        s.route("companies_in_region.php", r -> companies(st, r, c -> Store.same(c.opt("region"), r.param("reg")),
                " in " + name(st, "regions", r.param("reg"))));
        s.route("companies_in_town.php", r -> companies(st, r, c -> Store.same(c.opt("region"), r.param("reg"))
                && Store.same(c.opt("town"), r.param("town")), " in " + name(st, "towns", r.param("town"))));
        s.route("companies_nearby.php", r -> companies(st, r, c -> km(c, r) < Double.MAX_VALUE, " near you"));
        s.route("company_services.php", r -> companyServices(st, r));
        s.route("company_jobs.php", r -> companyJobs(st, r));
    }

    static Json services(Store st, Request r) {
        if (r.user() == null) return Json.fail("Please sign in again.").list("services", List.of());
        JSONObject cat = st.get("business_categories", r.param("cat"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject sv : st.where("services", "category", r.param("cat"))) {
            out.add(rec("name", sv.opt("name"), "image", sv.opt("image"), "catid", sv.opt("category"), "id", sv.opt("id"),
                    "category", sv.opt("category"), "service", sv.opt("name"),
                    "category_name", cat == null ? "" : cat.optString("name")));
        }
        return Json.of().list("services", out);
    }

    /** The companies offering service sid that pass where, as COMPANY blocks; nearby ones closest first. */
    static Json companies(Store st, Request r, Predicate<JSONObject> where, String place) {
        if (r.user() == null) return Json.fail("Please sign in again.").plain("total", 0).list("companies", List.of());
        JSONObject service = st.get("services", r.param("sid"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject link : st.where("company_services", "service", r.param("sid"))) {
            JSONObject c = st.get("companies", link.opt("company"));
            if (c != null && !found.contains(c) && where.test(c)) found.add(c);
        }
        Comparator<JSONObject> byName = Comparator.comparing(c -> c.optString("name"));
        found.sort(r.has("lat") ? Comparator.comparingDouble((JSONObject c) -> km(c, r)) : byName);
        List<JSONObject> blocks = new ArrayList<>();
        for (JSONObject c : found) blocks.add(Blocks.company(st, c));
        String what = service == null ? "this service" : service.optString("name");
        return Json.of().plain("total", blocks.size()).list("companies", blocks)
                .put("message", blocks.isEmpty() ? "No company offers " + what + place + " yet." : blocks.size() + " found.");
    }

    static Json companyServices(Store st, Request r) {
        if (r.user() == null) return Json.fail("Please sign in again.").plain("total", 0).list("services", List.of());
        JSONObject owner = st.find("users", "uid", r.param("cid"));
        JSONObject c = owner == null ? null : st.find("companies", "user", owner.opt("id"));
        List<JSONObject> out = new ArrayList<>();
        if (c != null) {
            for (JSONObject link : st.where("company_services", "company", c.opt("id"))) {
                JSONObject sv = st.get("services", link.opt("service"));
                if (sv != null) out.add(sv);
            }
        }
        return Json.of().plain("total", out.size()).list("services", out, "name", "image")
                .put("message", out.isEmpty() ? "No services listed yet." : out.size() + " found.");
    }

    static Json companyJobs(Store st, Request r) {
        if (r.user() == null) return Json.fail("Please sign in again.").list("jobs", List.of());
        JSONObject owner = st.find("users", "uid", r.param("cid"));
        List<JSONObject> out = new ArrayList<>();
        if (owner != null) {
            List<JSONObject> rows = st.where("jobs", "user", owner.opt("id"));
            rows.sort(Comparator.comparing((JSONObject j) -> j.optString("date")).reversed());
            for (JSONObject j : rows) out.add(Blocks.job(st, j));
        }
        return Json.of().put("message", out.isEmpty() ? "No job openings at the moment." : out.size() + " found.")
                .list("jobs", out);
    }

    /** A spinner's entries: an empty-code placeholder, then each record's name and id as code. */
    private static List<JSONObject> choices(String placeholder, List<JSONObject> records) {
        List<JSONObject> out = new ArrayList<>();
        out.add(rec("name", placeholder, "code", ""));
        for (JSONObject x : records) out.add(rec("name", x.opt("name"), "code", x.opt("id")));
        return out;
    }

    private static String name(Store st, String table, String id) {
        JSONObject x = st.get(table, id);
        return x == null ? "this place" : x.optString("name");
    }

    private static double km(JSONObject c, Request r) {
        return Blocks.km(r.param("lat"), r.param("long"), c.optString("latitude"), c.optString("longitude"));
    }
}

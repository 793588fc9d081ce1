/*
 * Drives the service directory screens under Robolectric against the stub server: a category's
 * service list, the four ways to search a service, the result lists, the map of nearby companies,
 * a company's page, and that page's services and jobs lists. The helpers chain together. health()
 * opens the category screen. pick() taps a row's menu entry and returns the Intent that entry
 * starts. pharmacies() builds the chosen search screen from that Intent. results() and names()
 * then read the loaded list. Started screens are never launched by the framework: each Intent read
 * from a shadow is passed by hand to Robolectric.buildActivity. Each test signs in a different
 * user before opening any screen.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PointOfInterest;
import com.zalrelor.closeapp.activity.CompaniesLocationsOnMapActivity;
import com.zalrelor.closeapp.activity.CompanyActivity;
import com.zalrelor.closeapp.activity.CompanyJobsActivity;
import com.zalrelor.closeapp.activity.CompanyServicesActivity;
import com.zalrelor.closeapp.activity.NearbyServicesActivity;
import com.zalrelor.closeapp.activity.ServicesActivity;
import com.zalrelor.closeapp.activity.ServicesInCountryActivity;
import com.zalrelor.closeapp.activity.ServicesInRegionActivity;
import com.zalrelor.closeapp.activity.ServicesInTownActivity;
import com.zalrelor.closeapp.other.CompanyItem;
import com.zalrelor.closeapp.other.CompanyServiceItem;
import com.zalrelor.closeapp.other.JobItem;
import com.zalrelor.closeapp.other.SelectOptions;
import com.zalrelor.closeapp.other.ServiceItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Robolectric supplies the Android framework, the main looper and the shadows from which the tests
 * read started activities, toasts, popups and permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Runs before every test. The screens load their lists from the stub server, and the
     * assertions name rows from its data.
     */
    @Before
    public void server() {
        StubServer.start();
    }

    /** The Health category strip entry's ServicesActivity, its services loaded. */
    private static ServicesActivity health() {
        // These are the extras a category entry passes; the first test checks that the same token
        // and name come back out of the service menu.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServicesActivity.class)
                .putExtra("token", "2").putExtra("name", "Health");
        // setup() takes the activity through create, start and resume, so its views exist and its
        // load has begun.
        ServicesActivity a = Robolectric.buildActivity(ServicesActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.list);
        // The load is asynchronous. The category holds two services in the stub data, so a count
        // of exactly 2 marks it as done, and the null check comes first because the adapter is
        // unset while the load runs.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return a;
    }

    /** Taps row's view clickId, picks itemId in the popup it opens, and returns the activity it starts. */
    private static Intent pick(Activity a, ListView list, int row, int clickId, int itemId) {
        // getView with a null convertView builds a fresh row for that position. The press goes to
        // the row's clickable area, whose listener is expected to show a popup.
        TestSupport.press(list.getAdapter().getView(row, null, list).findViewById(clickId));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu item instead of touching the item on
        // screen.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // Takes the oldest started Intent that has not been read yet, so each pick consumes the
        // start it caused.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Pharmacies (row 0 of Health) searched with the service menu's entry itemId. */
    private static <T extends Activity> T pharmacies(Class<T> screen, int itemId) {
        ServicesActivity a = health();
        Intent i = pick(a, a.findViewById(R.id.list), 0, R.id.serviceRel, itemId);
        // Comparing class names first makes a wrong menu entry fail here with a readable message
        // rather than later when the screen is built.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Casts each item to CompanyItem, so this suits the company result lists only, not the
        // service list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((CompanyItem) list.getAdapter().getItem(i)).getName());
        return out;
    }

    private static ListView results(Activity a, int count) {
        ListView list = a.findViewById(R.id.list);
        // count is the exact size expected. A load that returns more or fewer rows never meets the
        // condition.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Chooses the spinner entry shown as text, as a person would: the spinner tells its listener once, after it lays
     * out (Robolectric's setSelection(int) would tell it at once too, and a region's towns would load twice).
     */
    private static void choose(Spinner spinner, String text) {
        // The spinner is only searched once it holds more than one entry, so the loaded options
        // are there to match.
        TestSupport.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // There is no break, so if two entries shared the text the last one would be selected.
            // Passing false as the second argument sets the position without animation.
            if (((SelectOptions) spinner.getAdapter().getItem(i)).getText().equals(text)) spinner.setSelection(i, false);
        }
        // Idling the main looper for 100 ms lets the layout pass run, and that is when the spinner
        // reports the selection to its listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static GoogleMap map(AppCompatActivity a) {
        // The map is delivered to a callback. A one-element array lets the lambda store it,
        // because a captured local must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.await(() -> map[0] != null);
        return map[0];
    }

    private static View bar(AppCompatActivity a, int id) {
        // These screens put their buttons in a custom action bar view, so the ids are looked up
        // there rather than in the content view.
        return a.getSupportActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void aCategoryListsItsServicesEachWithTheFourSearches() throws Exception {
        TestSupport.signIn("Esi Boateng", "0250000001");
        ServicesActivity a = health();
        ListView list = a.findViewById(R.id.list);
        assertEquals("Pharmacies", ((ServiceItem) list.getAdapter().getItem(0)).getName());
        assertEquals("Clinics", ((ServiceItem) list.getAdapter().getItem(1)).getName());
        // items and screens are parallel arrays: menu entry k must start screens[k].
        int[] items = {R.id.whole_country, R.id.by_region, R.id.by_town, R.id.nearby};
        Class<?>[] screens = {ServicesInCountryActivity.class, ServicesInRegionActivity.class,
                ServicesInTownActivity.class, NearbyServicesActivity.class};
        for (int k = 0; k < items.length; k++) {
            // Row 1 is used so the name extra proves that the tapped row's service is passed, not
            // the first row's.
            Intent i = pick(a, list, 1, R.id.serviceRel, items[k]);
            assertEquals(screens[k].getName(), i.getComponent().getClassName());
            assertEquals("Clinics", i.getStringExtra("name"));
            assertEquals("Health", i.getStringExtra("category_name"));
            // The token is the one the category screen was opened with.
            assertEquals("2", i.getStringExtra("token"));
        }
    }

    @Test
    public void theWholeCountryListsEveryCompanyOfferingTheService() throws Exception {
        TestSupport.signIn("Kwame Asare", "0250000002");
        ServicesInCountryActivity a = pharmacies(ServicesInCountryActivity.class, R.id.whole_country);
        ListView list = results(a, 2);
        assertEquals(Arrays.asList("Adom Pharmacy", "Madina Health Centre"), names(list));
        // totalTxt holds the row count. resultDesc is plural here for 2 rows and singular in the
        // region test for 1 row.
        assertEquals("2", ((TextView) a.findViewById(R.id.totalTxt)).getText().toString());
        assertEquals("Results", ((TextView) a.findViewById(R.id.resultDesc)).getText().toString());
    }

    @Test
    public void aRegionSearchShowsOnlyThatRegionsCompanies() throws Exception {
        TestSupport.signIn("Abena Ofori", "0250000003");
        ServicesInRegionActivity a = pharmacies(ServicesInRegionActivity.class, R.id.by_region);
        Spinner regions = a.findViewById(R.id.regionCombo);
        // The first region has no company offering the service, so the total stays at 0 and a
        // toast names the service and the region instead of showing rows.
        choose(regions, "Western");
        TestSupport.press(a.findViewById(R.id.searchRel));
        TestSupport.await(() -> "0".equals(((TextView) a.findViewById(R.id.totalTxt)).getText().toString()));
        assertEquals("No company offers Pharmacies in Western yet.", ShadowToast.getTextOfLatestToast());

        // A second search on the same screen, with a region that has one company.
        choose(regions, "Ashanti");
        TestSupport.press(a.findViewById(R.id.searchRel));
        assertEquals(Arrays.asList("Adom Pharmacy"), names(results(a, 1)));
        assertEquals("Result", ((TextView) a.findViewById(R.id.resultDesc)).getText().toString());
    }

    @Test
    public void searchingBeforeARegionIsChosenAsksForOne() throws Exception {
        TestSupport.signIn("Yaw Darko", "0250000004");
        ServicesInRegionActivity a = pharmacies(ServicesInRegionActivity.class, R.id.by_region);
        Spinner regions = a.findViewById(R.id.regionCombo);
        // Only the adapter is awaited and no choice is made, so the spinner still sits on its
        // first position when search is pressed.
        TestSupport.await(() -> regions.getAdapter() != null);
        TestSupport.press(a.findViewById(R.id.searchRel));
        assertEquals("Please select a region", ShadowToast.getTextOfLatestToast());
        // A null adapter shows the list was never given results.
        assertNull(((ListView) a.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void withoutANetworkTheRegionSearchStopsLoading() throws Exception {
        TestSupport.signIn("Kwesi Appiah", "0250000012");
        ServicesActivity h = health();
        Intent i = pick(h, h.findViewById(R.id.list), 0, R.id.serviceRel, R.id.by_region);
        Context ctx = RuntimeEnvironment.getApplication();
        // The connectivity manager reports no active network before the screen is built, so the
        // screen's first load finds the device offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServicesInRegionActivity a = Robolectric.buildActivity(ServicesInRegionActivity.class, i).setup().get();
        // Passes only if the progress bar ends up hidden even though no request went out.
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void aTownSearchLoadsTheRegionsTownsAndShowsThatTownsCompanies() throws Exception {
        TestSupport.signIn("Akosua Mensah", "0250000005");
        ServicesInTownActivity a = pharmacies(ServicesInTownActivity.class, R.id.by_town);
        // Choosing a region is what triggers the load of that region's towns; choose() on the town
        // spinner then waits for those towns.
        choose(a.findViewById(R.id.regionCombo), "Greater Accra");
        Spinner towns = a.findViewById(R.id.townCombo);
        choose(towns, "Madina");
        // The exact count of 4 guards against the towns being loaded twice, the case the note on
        // choose() describes.
        assertEquals(4, towns.getAdapter().getCount());
        TestSupport.press(a.findViewById(R.id.searchRel));
        assertEquals(Arrays.asList("Madina Health Centre"), names(results(a, 1)));
    }

    @Test
    public void companiesNearMeComeClosestFirstAndLandOnTheMap() throws Exception {
        TestSupport.signIn("Kojo Antwi", "0250000006");
        // The device location is set before the nearby screen opens, so its first load can order
        // companies by distance from this point.
        TestSupport.locate(5.6037, -0.1870);
        NearbyServicesActivity a = pharmacies(NearbyServicesActivity.class, R.id.nearby);
        // From this point the order differs from the whole-country order, which shows the list is
        // sorted by distance and not kept in server order.
        assertEquals(Arrays.asList("Madina Health Centre", "Adom Pharmacy"), names(results(a, 2)));

        // The map pin in the action bar starts the map screen with the current search.
        TestSupport.press(bar(a, R.id.pin_drop));
        Intent i = shadowOf(a).getNextStartedActivity();
        CompaniesLocationsOnMapActivity onMap = Robolectric.buildActivity(CompaniesLocationsOnMapActivity.class, i).setup().get();
        GoogleMap map = map(onMap);
        // Markers appear only after both the map and the data are ready, so their count is
        // awaited.
        TestSupport.await(() -> map.getMarkers().size() == 2);
        Marker adom = map.getMarkers().get(0);
        assertEquals("Adom Pharmacy", adom.getTitle());
        assertEquals(new LatLng(6.6885, -1.6244), adom.getPosition());
        assertEquals("Near Kejetia Market", adom.getSnippet());
        // Builds the view the custom info window adapter would show for the marker, so the phone
        // field can be read without a tap.
        View info = map.getInfoWindowAdapter().getInfoContents(adom);
        assertEquals("0244000002", ((TextView) info.findViewById(R.id.phoneTxt)).getText().toString());
        assertEquals(new LatLng(5.6685, -0.1658), map.getCameraTarget());
    }

    @Test
    public void companiesNearMeLoadOnceTheLocationIsAllowed() throws Exception {
        TestSupport.signIn("Yaa Asantewaa", "0250000010");
        // No location is set yet, so the screen asks for permission and its progress bar must
        // still end up hidden.
        NearbyServicesActivity a = pharmacies(NearbyServicesActivity.class, R.id.nearby); // asks for the location
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TestSupport.locate(6.6885, -1.6244); // the user allows it, near Adom Pharmacy
        // Replays the grant the activity would receive after the user allows the location.
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = a.findViewById(R.id.list);
        // From the new location the order is reversed compared with the previous test, which shows
        // the list was loaded again from the allowed location.
        TestSupport.await(() -> list.getAdapter() != null
                && names(list).equals(Arrays.asList("Adom Pharmacy", "Madina Health Centre")));
    }

    @Test
    public void theMapOfCompaniesNearMeLoadsAgainOnceTheLocationIsAllowed() throws Exception {
        TestSupport.signIn("Ekow Mensah", "0250000013");
        ServicesActivity h = health();
        Intent i = pick(h, h.findViewById(R.id.list), 0, R.id.serviceRel, R.id.nearby)
                .setClass(RuntimeEnvironment.getApplication(), CompaniesLocationsOnMapActivity.class); // as its map pin does
        CompaniesLocationsOnMapActivity a = Robolectric.buildActivity(CompaniesLocationsOnMapActivity.class, i).setup().get();
        GoogleMap map = map(a);
        TestSupport.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TestSupport.locate(6.6885, -1.6244); // the user allows the location asked for, at Adom Pharmacy
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera moving to the granted location shows that the map loaded again after the
        // grant.
        TestSupport.await(() -> new LatLng(6.6885, -1.6244).equals(map.getCameraTarget()));
    }

    @Test
    public void theDownloadActionSavesTheContactsAsAPdf() throws Exception {
        TestSupport.signIn("Efua Quaye", "0250000007");
        ServicesInCountryActivity a = pharmacies(ServicesInCountryActivity.class, R.id.whole_country);
        results(a, 2);
        TestSupport.press(a.findViewById(R.id.downloadRel));
        // The toast text is "Saved to " (9 characters) followed by the file path, so substring(9)
        // gives the path to read.
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.startsWith("Saved to ") && saved.endsWith("Pharmacies_companies.pdf"));
        // ISO-8859-1 maps each byte to one char, so the PDF's binary parts decode without error
        // and its text operators can be matched as plain strings.
        String pdf = new String(Files.readAllBytes(Paths.get(saved.substring(9))), StandardCharsets.ISO_8859_1);
        // Tj is the PDF operator that shows text. Each expected line must appear as a literal
        // string passed to it, numbered in list order and followed by its phone.
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(Pharmacies Companies) Tj"));
        assertTrue(pdf.contains("(1. Adom Pharmacy) Tj") && pdf.contains("(Phone: 0244000002) Tj"));
        assertTrue(pdf.contains("(2. Madina Health Centre) Tj") && pdf.contains("(Phone: 0244000050) Tj"));
    }

    /** Adom Pharmacy's page, opened from the whole-country results. */
    private static CompanyActivity adom() {
        ServicesInCountryActivity a = pharmacies(ServicesInCountryActivity.class, R.id.whole_country);
        // view_profile in the first result's menu starts that company's page.
        Intent i = pick(a, results(a, 2), 0, R.id.serviceRel, R.id.view_profile);
        return Robolectric.buildActivity(CompanyActivity.class, i).setup().get();
    }

    @Test
    public void aCompanysPageCallsShowsTheMapDirectionsAndStreetView() throws Exception {
        TestSupport.signIn("Ama Sarpong", "0250000008");
        // The company page places one marker at the company, titled with its name, and centres the
        // camera on it.
        CompanyActivity a = adom();
        GoogleMap map = map(a);
        LatLng place = new LatLng(6.6885, -1.6244);
        assertEquals(place, map.getMarkers().get(0).getPosition());
        assertEquals("Adom Pharmacy", map.getMarkers().get(0).getTitle());
        assertEquals(place, map.getCameraTarget());

        TestSupport.press(a.findViewById(R.id.callPhoneRel)); // not yet allowed: asks, and calls nobody
        // Robolectric records the permission request and also the activity it starts for it. That
        // start is consumed here so the call Intent is the next one in the queue.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        // Granting the permission at application level lets the second press place the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TestSupport.press(a.findViewById(R.id.callPhoneRel));
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0244000002", call.getDataString());

        TestSupport.press(bar(a, R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.route_direction));
        // Directions open a maps URL with the company's coordinates as the destination address,
        // daddr.
        assertEquals("http://maps.google.com/maps?daddr=6.6885,-1.6244", shadowOf(a).getNextStartedActivity().getDataString());

        LatLng market = new LatLng(6.6870, -1.6230);
        // Tapping a point of interest adds a second marker at it. Clicking that marker's info
        // window swaps the map container's fragment for a Street View panorama, and idling the
        // looper lets that fragment change run before the lookup.
        map.getOnPoiClickListener().onPoiClick(new PointOfInterest(market, "kejetia", "Kejetia Market"));
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(1));
        shadowOf(Looper.getMainLooper()).idle();
        SupportStreetViewPanoramaFragment street = (SupportStreetViewPanoramaFragment) a.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The panorama opens at the tapped point, not at the company.
        assertEquals(market, street.getOptions().getPosition());
    }

    @Test
    public void aMapStyleChosenBeforeTheMapIsReadyIsLeft() throws Exception {
        TestSupport.signIn("Kofi Boakye", "0250000011");
        ServicesInCountryActivity s = pharmacies(ServicesInCountryActivity.class, R.id.whole_country);
        Intent i = pick(s, results(s, 2), 0, R.id.serviceRel, R.id.view_profile);
        // Only create() runs, and the style menu is used in that state.
        CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class, i).create().get(); // its map not ready yet
        TestSupport.press(bar(a, R.id.action));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener must handle the style entry and return true, with no map yet to restyle.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.satellite_style)));
    }

    @Test
    public void aCompanysPageListsItsServicesAndItsJobs() throws Exception {
        TestSupport.signIn("Nana Adjei", "0250000009");
        CompanyActivity a = adom();
        TestSupport.press(a.findViewById(R.id.servicesRel));
        CompanyServicesActivity services = Robolectric.buildActivity(CompanyServicesActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = results(services, 2);
        assertEquals("Pharmacies", ((CompanyServiceItem) list.getAdapter().getItem(0)).getService());
        assertEquals("Clinics", ((CompanyServiceItem) list.getAdapter().getItem(1)).getService());

        // A fresh company page is opened for the jobs check.
        CompanyActivity again = adom();
        TestSupport.press(again.findViewById(R.id.jobsRel));
        CompanyJobsActivity jobs = Robolectric.buildActivity(CompanyJobsActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        // The company has exactly one job, and its row carries both the job title and the company
        // name.
        JobItem job = (JobItem) results(jobs, 1).getAdapter().getItem(0);
        assertEquals("Pharmacy assistant", job.getTitle());
        assertEquals("Adom Pharmacy", job.getName());
    }
}

package com.zalrelor.closeapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrelor.closeapp.other.Functions;
import com.zalrelor.closeapp.other.SQLiteHandler;
import com.zalrelor.closeapp.other.SessionManager;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the tests share: the replacement server, waiting for the app's AsyncTasks, and a signed-in user. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks run on real threads. */
    public static void await(BooleanSupplier condition) {
        // 20 s deadline. The condition is tested before the deadline, so a condition that is
        // already true passes even when it is late.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread work posted so far, such as an AsyncTask's onPostExecute,
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // Gives the background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is reported as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the posted main-thread work and waits for the AsyncTasks it started (they run one at a time). */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // A task queued on the serial executor runs only after every task queued before it, so its
        // countdown marks their end.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        await(() -> done.getCount() == 0);
        // Runs the onPostExecute work those tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user up on the replacement server as the app does and returns the session fields. */
    public static JSONObject signUp(String name, String phone) throws Exception {
        StubServer.start();
        Functions f = new Functions();
        // verify_phone returns the id encrypted. It is decrypted before it goes to verify_code,
        // with the code the server issued for this phone.
        String id = f.decrypt(f.verify_phone(name, phone).getString("id"));
        return f.verify_code(id, StubServer.lastCode(phone), 5.6, -0.2);
    }

    /** Signs a user up and stores the session on this device, as ConfirmPhoneActivity does. */
    public static JSONObject signIn(String name, String phone) throws Exception {
        JSONObject json = signUp(name, phone);
        Functions f = new Functions();
        Context context = RuntimeEnvironment.getApplication();
        // The server's fields arrive encrypted and are stored decrypted.
        new SQLiteHandler(context).addSession(f.decrypt(json.getString("name")), f.decrypt(json.getString("pic")),
                f.decrypt(json.getString("phone")), f.decrypt(json.getString("cid")),
                f.decrypt(json.getString("uid")), "", f.decrypt(json.getString("session")));
        new SessionManager(context).setLogin(true);
        return json;
    }

    /** Pays money into the wallet of the session's user: a mobile-money payment, which the test marks paid. */
    public static void topUp(String session, String amount) throws Exception {
        Functions f = new Functions();
        JSONObject json = f.initiate_payment(session, amount, "mtn", "Test", "0240000000", "", "", "", "");
        // The server's payment id comes encrypted and is decrypted before it is marked.
        StubServer.markPaid(f.decrypt(json.getString("trans_id")));
    }

    /** Puts the device at a place, as its GPS would: the location GpsTracker reads. */
    public static void locate(double lat, double lon) {
        Context context = RuntimeEnvironment.getApplication();
        // Granted first, because reading a GPS location without ACCESS_FINE_LOCATION fails on
        // Android.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled before the location is simulated, so the location is reported
        // for the GPS provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Firebase's part: takes the payloads the replacement server queued for a device's push token and hands
     * each to the app's messaging service as a RemoteMessage; returns how many.
     */
    public static int deliver(String token) throws Exception {
        // The queue comes back as JSON array text. An empty queue delivers nothing and returns 0.
        org.json.JSONArray pushes = new org.json.JSONArray(StubServer.control("pushes", token));
        com.zalrelor.closeapp.firebase.MyFirebaseMessagingService service =
                org.robolectric.Robolectric.setupService(com.zalrelor.closeapp.firebase.MyFirebaseMessagingService.class);
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject payload = pushes.getJSONObject(i);
            java.util.Map<String, String> data = new java.util.HashMap<>();
            for (java.util.Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // RemoteMessage data is a string map, so every value is taken as a string; a
                // nested object becomes its JSON text.
                data.put(key, payload.getString(key));
            }
            // One service instance receives all payloads, in queue order.
            service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        }
        return pushes.length();
    }

    /** Shows fragment on a plain activity, as a screen hosting it would, and returns it. */
    public static <T extends android.app.Fragment> T show(T fragment) {
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().getFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Takes a shown fragment off its screen, as leaving the screen does, before its AsyncTasks are answered. */
    public static void leave(android.app.Fragment fragment) {
        // commitNow removes the fragment at once, not on a later pass of the looper.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    /** The notification the app shows (it uses id 0 for all), or null. */
    public static android.app.Notification notification() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The intent the notification shown opens when tapped. */
    public static android.content.Intent opened() {
        // Throws NullPointerException when no notification is shown.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    /**
     * Presses a view as a finger does: fails when it or a parent is not visible, or when it measures 0 px wide or
     * high at a phone's width (480 px), as nothing then shows to press; else clicks it.
     */
    public static void press(android.view.View view) {
        // Walks up while the parents are Views; the chain ends at the view root or null.
        for (android.view.ViewParent v = view.getParent(); v instanceof android.view.View; v = v.getParent()) {
            assertTrue("a parent of the pressed view is not visible",
                    ((android.view.View) v).getVisibility() == android.view.View.VISIBLE);
        }
        assertTrue("the pressed view is not visible", view.getVisibility() == android.view.View.VISIBLE);
        // Width is capped at 480 px and height is left free, so a wrap_content view takes its
        // natural height; an empty one measures 0.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.AT_MOST),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        assertTrue("the pressed view measures " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight() + " px",
                view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0);
        // Runs the click listener synchronously. Its return value is not checked.
        view.performClick();
    }

    /** The text a TextView under root shows. */
    public static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}

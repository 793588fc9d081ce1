/*
 * Drives sign-up under Robolectric against StubServer, which is started before each test. A filled
 * SignupActivity form sends the phone number, ConfirmPhoneActivity checks a code against the one
 * the server recorded, and MainActivity's drawer header then shows the new user. A wrong code is
 * tried first, to show that it leaves the user on the confirm screen. Two more tests press the
 * form with an empty name and with no active network, and check through StubServer.lastCode that
 * no code was recorded for that number.
 */
package com.zalrelor.closeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelor.closeapp.activity.ConfirmPhoneActivity;
import com.zalrelor.closeapp.activity.MainActivity;
import com.zalrelor.closeapp.activity.SignupActivity;
import com.zalrelor.closeapp.other.SessionManager;

import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void server() {
        StubServer.start();
    }

    /**
     * Writes the same number into both the phone and confirm-phone fields. It then presses fab
     * through TestSupport.press, which fails the test if the button or a parent is hidden or
     * measures zero pixels.
     */
    private static void fill(SignupActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.nameTxt)).setText(name);
        ((EditText) a.findViewById(R.id.phoneTxt)).setText(phone);
        ((EditText) a.findViewById(R.id.confirm_phoneTxt)).setText(phone);
        TestSupport.press(a.findViewById(R.id.fab));
    }

    private static Intent next(ShadowActivity shadow) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. await idles the main
        // looper between checks, because the app's AsyncTasks finish on other threads, and it
        // fails the test after 20 seconds.
        TestSupport.await(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void signUpConfirmsTheCodeAndOpensTheMainScreen() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        fill(signup, "Ama Owusu", "0241112233");
        Intent toConfirm = next(shadowOf(signup));
        assertEquals(ConfirmPhoneActivity.class.getName(), toConfirm.getComponent().getClassName());

        ConfirmPhoneActivity confirm = Robolectric.buildActivity(ConfirmPhoneActivity.class, toConfirm).setup().get();
        // lastCode gives the code the server recorded for this number. The next line types a code
        // that must differ from it (1111 when it is 0000, otherwise 0000), so the first verify is
        // a rejection.
        String code = StubServer.lastCode("0241112233");
        ((EditText) confirm.findViewById(R.id.codeTxt)).setText(code.equals("0000") ? "1111" : "0000");
        TestSupport.press(confirm.findViewById(R.id.verifyRel));
        // The progress bar returning to GONE marks the verify request as answered. Only after that
        // does the null check below mean that no screen was opened, rather than not opened yet.
        TestSupport.await(() -> confirm.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(shadowOf(confirm).getNextStartedActivity());

        ((EditText) confirm.findViewById(R.id.codeTxt)).setText(code);
        TestSupport.press(confirm.findViewById(R.id.verifyRel));
        Intent toMain = next(shadowOf(confirm));
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(true, new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());

        // The intent from the confirm screen is passed on, so MainActivity starts with whatever
        // extras it was given. Its drawer header must then show the name and phone typed at
        // sign-up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ama Owusu", ((TextView) header.findViewById(R.id.nameTxt)).getText().toString());
        assertEquals("0241112233", ((TextView) header.findViewById(R.id.phoneTxt)).getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedBeforeAnythingIsSent() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        fill(signup, "", "0241112244");
        // The error is read right after the press, without any wait, so the name check must happen
        // on the click itself.
        assertEquals("Please enter your name", ((EditText) signup.findViewById(R.id.nameTxt)).getError().toString());
        assertNull(StubServer.lastCode("0241112244"));
    }

    @Test
    public void nothingIsSentWithoutANetwork() {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        // Clearing the active network info makes ConnectivityManager report no connection. The
        // wait on the progress bar below lets any started work finish before checking that the
        // server holds no code.
        shadowOf((ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(signup, "Ama Owusu", "0241112255");
        TestSupport.await(() -> signup.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(StubServer.lastCode("0241112255"));
    }
}

// Stand-in for the Android support library's AppCompatActivity: a plain android.app.Activity whose support
// action bar / toolbar / fragment manager calls delegate to the framework equivalents.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private ActionBar supportActionBar;

    /** Wraps the framework getActionBar(); null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.delegate != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }

    /** Delegates to the framework setActionBar (the theme must not already provide a window action bar). */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @SuppressWarnings("deprecation")
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper on each call, unlike AppCompatActivity, which returns the same manager.
        return new FragmentManager(getFragmentManager());
    }
}

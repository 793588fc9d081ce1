// Stand-in for the Android support library's FragmentManager: a thin wrapper over the framework android.app.FragmentManager.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentManager {
    private final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public Fragment findFragmentByTag(String tag) {
        return asSupport(fm.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return asSupport(fm.findFragmentById(id));
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    private static Fragment asSupport(android.app.Fragment f) {
        return f instanceof Fragment ? (Fragment) f : null;
    }
}

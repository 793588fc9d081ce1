// Stand-in for the Android support library's Fragment: simply the framework android.app.Fragment, so the framework
// FragmentManager hosts it (including <fragment> tags in layouts and getChildFragmentManager()).
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {
    public Fragment() {
    }
}

// Stand-in for the Android support library's FragmentTransaction: a thin wrapper over the framework
// android.app.FragmentTransaction. Framework fragments only accept animators, so the view-animation ids
// android.R.anim.fade_in/fade_out are mapped to the framework animators android.R.animator.fade_in/fade_out.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        ft.setCustomAnimations(toAnimator(enter), toAnimator(exit));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ft.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        ft.addToBackStack(name);
        return this;
    }

    public int commit() {
        return ft.commit();
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }

    /**
     * Any other id passes through unchanged; the support library accepts both anim and animator
     * ids.
     */
    private static int toAnimator(int anim) {
        if (anim == android.R.anim.fade_in) {
            return android.R.animator.fade_in;
        }
        if (anim == android.R.anim.fade_out) {
            return android.R.animator.fade_out;
        }
        return anim;
    }
}

// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose children with a horizontal
// android:layout_gravity (start/end/left/right) are drawers, kept INVISIBLE while closed and VISIBLE while open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    /** Notified when a drawer opens or closes. */
    public interface DrawerListener {
        /**
         * The library's DrawerListener also declares onDrawerSlide and onDrawerStateChanged; this
         * stub has only these two callbacks.
         */
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (drawerGravity(child) != 0) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    /** Deprecated in the real library, but the app calls it. */
    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        if (drawer.getVisibility() != View.VISIBLE) {
            // Opening is instant here, with no slide or scrim, and onDrawerOpened fires inside
            // this call rather than after an animation settles.
            drawer.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onDrawerOpened(drawer);
            }
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) != 0 && child.getVisibility() == View.VISIBLE) {
                // Closing is likewise instant, with onDrawerClosed called at once.
                child.setVisibility(View.INVISIBLE);
                if (listener != null) {
                    listener.onDrawerClosed(child);
                }
            }
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    /** The absolute LEFT/RIGHT gravity of a drawer child, or 0 for content views. */
    private int drawerGravity(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int g = Gravity.getAbsoluteGravity(((FrameLayout.LayoutParams) lp).gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        return (g == Gravity.LEFT || g == Gravity.RIGHT) ? g : 0;
    }
}

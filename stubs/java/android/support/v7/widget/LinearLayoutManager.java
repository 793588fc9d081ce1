// Stand-in for the Android support library's LinearLayoutManager: remembers its orientation and applies it to the
// RecyclerView stand-in (which is a LinearLayout). reverseLayout is accepted but ignored.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Rows keep adapter order even when reverseLayout is true.
        this.orientation = orientation;
    }

    @Override
    void applyTo(RecyclerView recyclerView) {
        recyclerView.setOrientation(orientation);
    }
}

// Stand-in for the Android support library's RecyclerView: a LinearLayout that, after setAdapter and the adapter's
// notifyDataSetChanged, drops its children and creates, binds and adds one row (holder.itemView) per adapter
// position. As in the library, the rows are made later (posted to the main thread), not inside those calls, so
// views looked up on the page right after setAdapter are the page's own. No recycling or scrolling.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private boolean rebuildPosted;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        Adapter<?> a = adapter;
        this.adapter = a;
        if (a != null) {
            a.observers.add(this);
        }
        postRebuild();
    }

    /**
     * Rows appear even if this is never called; the library lays out nothing without a layout
     * manager.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        if (layoutManager != null) {
            layoutManager.applyTo(this);
        }
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        postRebuild();
    }

    private void postRebuild() {
        if (!rebuildPosted) {
            rebuildPosted = true;
            post(this::rebuild);
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        rebuildPosted = false;
        removeAllViews();
        Adapter<ViewHolder> a = (Adapter<ViewHolder>) adapter;
        if (a == null) {
            return;
        }
        int count = a.getItemCount();
        for (int pos = 0; pos < count; pos++) {
            ViewHolder holder = a.onCreateViewHolder(this, a.getItemViewType(pos));
            a.onBindViewHolder(holder, pos);
            View row = holder.itemView;
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            addView(row);
            applyItemOffsets(row);
        }
    }

    private void applyItemOffsets(View row) {
        if (decorations.isEmpty() || !(row.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) row.getLayoutParams();
        Rect total = new Rect();
        Rect r = new Rect();
        for (ItemDecoration d : decorations) {
            r.setEmpty();
            d.getItemOffsets(r, row, this, state);
            total.left += r.left;
            total.top += r.top;
            total.right += r.right;
            total.bottom += r.bottom;
        }
        // Offsets are added onto the row's existing margins; the library keeps decoration offsets
        // apart from margins, so a row view reused by a holder does not gain them again.
        lp.setMargins(lp.leftMargin + total.left, lp.topMargin + total.top,
                lp.rightMargin + total.right, lp.bottomMargin + total.bottom);
        row.setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDraw(c, this, state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        super.dispatchDraw(c);
        for (ItemDecoration d : decorations) {
            d.onDrawOver(c, this, state);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return getOrientation() == HORIZONTAL
                ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Layout params of the rows (a MarginLayoutParams, as in the real library). */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Supplies the rows: item count, view holder creation and binding. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Has the rows of every RecyclerView this adapter is attached to made anew (no-op when not attached). */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.postRebuild();
            }
        }
    }

    /** Holds one row view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Decides how rows are arranged; see LinearLayoutManager. */
    public abstract static class LayoutManager {
        abstract void applyTo(RecyclerView recyclerView);
    }

    /** Draws decorations (e.g. dividers) under/over the rows and may add offsets (applied as row margins). */
    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    /** Minimal state passed to ItemDecoration callbacks. */
    public static class State {
    }
}

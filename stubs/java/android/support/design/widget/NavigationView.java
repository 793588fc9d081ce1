// Stand-in for the Android design library's NavigationView: a FrameLayout that inflates the layout named by
// app:headerLayout as its header and the menu named by app:menu (into a framework PopupMenu's Menu), and shows the
// menu items as clickable rows (each row's view id is the item id). Clicking a row, or calling
// getMenu().performIdentifierAction(itemId, 0), reaches the OnNavigationItemSelectedListener.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Listener for menu item selection. */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final PopupMenu popupMenu;
    private final LinearLayout content;
    private final List<View> headers = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenu = new PopupMenu(context, this);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = listener != null && listener.onNavigationItemSelected(item);
                refreshRows();
                return handled;
            }
        });

        int header = referenceAttr(attrs, "headerLayout");
        if (header != 0) {
            View headerView = LayoutInflater.from(context).inflate(header, content, false);
            headers.add(headerView);
            content.addView(headerView);
        }
        int menu = referenceAttr(attrs, "menu");
        if (menu != 0) {
            popupMenu.getMenuInflater().inflate(menu, popupMenu.getMenu());
        }
        // Rows are built once, here, so items later added, hidden or retitled through getMenu()
        // leave the rows unchanged. The design library's NavigationView instead rebuilds its list
        // when its menu changes.
        addRows(popupMenu.getMenu());
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    /**
     * An index with no header throws IndexOutOfBoundsException here. The design library's
     * getHeaderView gives null in that case.
     */
    public View getHeaderView(int index) {
        return headers.get(index);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addRows(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            content.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(item);
            if (item.hasSubMenu()) {
                SubMenu sub = item.getSubMenu();
                addRows(sub);
                continue;
            }
            row.setId(item.getItemId());
            row.setClickable(true);
            row.setEnabled(item.isEnabled());
            row.setActivated(item.isChecked());
            View actionView = item.getActionView();
            if (actionView != null) {
                if (actionView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) actionView.getParent()).removeView(actionView);
                }
                row.addView(actionView);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu.getMenu().performIdentifierAction(item.getItemId(), 0);
                }
            });
        }
    }

    /** Mirrors the items' checked state on their rows. */
    private void refreshRows() {
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (row.getTag() instanceof MenuItem) {
                row.setActivated(((MenuItem) row.getTag()).isChecked());
            }
        }
    }

    /** Reads a reference attribute given with the app: (res-auto) namespace, without needing the app's R class. */
    private static int referenceAttr(AttributeSet attrs, String name) {
        if (attrs == null) {
            return 0;
        }
        int value = attrs.getAttributeResourceValue(RES_AUTO, name, 0);
        if (value != 0) {
            return value;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i)) && !ANDROID_NS.equals(attrs.getAttributeNamespace(i))) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }
        return 0;
    }
}

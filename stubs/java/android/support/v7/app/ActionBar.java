// Stand-in for the Android support library's v7 ActionBar: a wrapper delegating to the framework android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Concrete here, unlike the library's abstract ActionBar; each call goes straight to the framework
 * bar.
 */
public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    final android.app.ActionBar delegate;

    ActionBar(android.app.ActionBar delegate) {
        this.delegate = delegate;
    }

    public void setBackgroundDrawable(Drawable d) {
        delegate.setBackgroundDrawable(d);
    }

    public void setDisplayOptions(int options) {
        delegate.setDisplayOptions(options);
    }

    public void setCustomView(int resId) {
        delegate.setCustomView(resId);
    }

    public View getCustomView() {
        return delegate.getCustomView();
    }

    public void setTitle(CharSequence title) {
        delegate.setTitle(title);
    }
}

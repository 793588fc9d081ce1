// Stand-in for the Android design library's Snackbar: keeps its text and action label and, on show(), shows the
// text as a framework Toast on the main thread (under Robolectric: ShadowToast.getTextOfLatestToast()).
package android.support.design.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final Context context;
    private final CharSequence text;
    private final int duration;
    private CharSequence actionText;
    private View.OnClickListener actionListener;

    private Snackbar(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        if (view == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Context app = view.getContext().getApplicationContext();
        return new Snackbar(app != null ? app : view.getContext(), text, duration);
    }

    /**
     * The label and listener are only stored: no action button is shown and the listener is never
     * called. The design library's Snackbar shows a clickable action instead.
     */
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        this.actionText = text;
        this.actionListener = listener;
        return this;
    }

    public void show() {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}

// Stand-in for lzyzsd's circleprogress DonutProgress: a View that keeps a progress value (0..max) and its colours
// and draws a ring with the finished arc and the percentage text.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int progress;
    private int max = 100;
    private int finishedStrokeColor = Color.rgb(66, 145, 241);
    private int unfinishedStrokeColor = Color.rgb(204, 204, 204);
    private int textColor = Color.rgb(66, 145, 241);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = intAttr(attrs, "donut_progress", progress);
        max = Math.max(1, intAttr(attrs, "donut_max", max));
        finishedStrokeColor = colorAttr(attrs, "donut_finished_color", finishedStrokeColor);
        unfinishedStrokeColor = colorAttr(attrs, "donut_unfinished_color", unfinishedStrokeColor);
        textColor = colorAttr(attrs, "donut_text_color", textColor);
    }

    public void setProgress(int progress) {
        // Clamped to 0..max here, while the library wraps a value above max with a modulo instead.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Ring width is a tenth of the smaller side, not the library's dp stroke-width attributes;
        // a 200 by 100 view gets a 10 px ring.
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = (progress * 100 / max) + "%";
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
    }

    private static int findAttr(AttributeSet attrs, String name) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Custom attributes match by bare name in any non-android namespace instead of
                // through styleable lookup, and the library's other attributes are ignored.
                if (name.equals(attrs.getAttributeName(i)) && !ANDROID_NS.equals(attrs.getAttributeNamespace(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int intAttr(AttributeSet attrs, String name, int def) {
        int i = findAttr(attrs, name);
        return i < 0 ? def : attrs.getAttributeIntValue(i, def);
    }

    private int colorAttr(AttributeSet attrs, String name, int def) {
        int i = findAttr(attrs, name);
        if (i < 0) {
            return def;
        }
        int res = attrs.getAttributeResourceValue(i, 0);
        return res != 0 ? getContext().getColor(res) : attrs.getAttributeIntValue(i, def);
    }
}

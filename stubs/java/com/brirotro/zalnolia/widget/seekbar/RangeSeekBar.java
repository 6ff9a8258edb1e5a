// Stand-in for a RangeSeekBar library (not served), under the names the project calls
// (app.equipment.AlertSettingSheet): a slider with one thumb (rsb_mode single) or two (range)
// between rsb_min and rsb_max, snapped to rsb_step; each thumb shows its value as a label
// (formatted by the ShowFormatListener); drags report to the OnRangeChangedListener.
package com.brirotro.zalnolia.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brirotro.zalnolia.R;

import seekbar.OnRangeChangedListener;
import seekbar.RangeSeekBarState;

public class RangeSeekBar extends View {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_RANGE = 2;

    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float min;
    private final float max;
    private final float step;
    private final int mode;
    private SeekBar.ShowFormatListener showFormatListener;
    private OnRangeChangedListener listener;
    private SeekBar touched;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0f);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100f);
        step = a.getFloat(R.styleable.RangeSeekBar_rsb_step, 0f);
        mode = a.getInt(R.styleable.RangeSeekBar_rsb_mode, MODE_RANGE);
        a.recycle();
        leftSeekBar.value = min;
        rightSeekBar.value = mode == MODE_SINGLE ? min : max;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setShowFormatListener(SeekBar.ShowFormatListener listener) {
        showFormatListener = listener;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Places both thumbs (kept in range and in order) and reports it as not from the user. */
    public void setProgress(float leftValue, float rightValue) {
        leftSeekBar.value = snap(leftValue);
        rightSeekBar.value = Math.max(leftSeekBar.value, snap(rightValue));
        changed(false);
    }

    /** Places the single thumb. */
    public void setValue(float value) {
        setProgress(value, mode == MODE_SINGLE ? value : rightSeekBar.value);
    }

    public RangeSeekBarState[] getRangeSeekBarState() {
        return new RangeSeekBarState[]{new RangeSeekBarState(leftSeekBar.value),
                new RangeSeekBarState(rightSeekBar.value)};
    }

    private float snap(float value) {
        float v = Math.max(min, Math.min(max, value));
        if (step > 0) {
            v = min + Math.round((v - min) / step) * step;
        }
        return Math.max(min, Math.min(max, v));
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, fromUser);
        }
    }

    private float radius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - radius();
    }

    private float toX(float value) {
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    private float toValue(float x) {
        return min + (x - trackLeft()) / (trackRight() - trackLeft()) * (max - min);
    }

    private String label(float value) {
        return showFormatListener != null ? showFormatListener.format(value) : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() - getPaddingBottom() - radius() - 2 * density;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(leftSeekBar.indicatorBackgroundColor);
        float from = mode == MODE_SINGLE ? min : leftSeekBar.value;
        float to = mode == MODE_SINGLE ? leftSeekBar.value : rightSeekBar.value;
        canvas.drawLine(toX(from), cy, toX(to), cy, paint);
        drawThumb(canvas, leftSeekBar, cy);
        if (mode == MODE_RANGE) {
            drawThumb(canvas, rightSeekBar, cy);
        }
    }

    private void drawThumb(Canvas canvas, SeekBar bar, float cy) {
        float x = toX(bar.value);
        float r = radius();
        if (bar.thumb != null) {
            bar.thumb.setBounds((int) (x - r), (int) (cy - r), (int) (x + r), (int) (cy + r));
            bar.thumb.draw(canvas);
        } else {
            paint.setColor(bar.indicatorBackgroundColor);
            canvas.drawCircle(x, cy, r, paint);
        }
        String text = label(bar.value);
        paint.setTextSize(12 * density);
        float w = paint.measureText(text) + 8 * density;
        float h = paint.getTextSize() + 6 * density;
        RectF box = new RectF(x - w / 2, cy - r - h - 4 * density, x + w / 2, cy - r - 4 * density);
        paint.setColor(bar.indicatorBackgroundColor);
        canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, box.left + 4 * density, box.bottom - 3 * density - paint.descent(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = snap(toValue(event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = mode == MODE_SINGLE || Math.abs(value - leftSeekBar.value) <= Math.abs(value - rightSeekBar.value)
                        ? leftSeekBar : rightSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // This stub always passes true as the left flag, even when the right thumb was
                    // picked, and it does the same at the stop below. The library passes whether
                    // the touched thumb is the left one.
                    listener.onStartTrackingTouch(this, true);
                }
                move(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                move(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                touched = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float value) {
        if (touched == null) {
            return;
        }
        if (mode == MODE_SINGLE) {
            leftSeekBar.value = value;
            rightSeekBar.value = value;
        } else if (touched == leftSeekBar) {
            leftSeekBar.value = Math.min(value, rightSeekBar.value);
        } else {
            rightSeekBar.value = Math.max(value, leftSeekBar.value);
        }
        changed(true);
    }
}

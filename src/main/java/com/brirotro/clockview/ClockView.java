/*
 * Draws a round temperature dial as an Android view, made of a ring drawable scaled down to fit, a
 * centered reading or status message, and a unit label. Callers drive it through setmStatus and
 * updateTemperature. setmStatus swaps in the stop ring and starts or stops a 50 ms handler loop
 * that pulses the ring's alpha. updateTemperature picks a ring by threshold and stores the value
 * that onDraw renders. onDraw recomputes the center on each frame, and onTouchEvent reuses that
 * center to report taps on the center drawable while warming up. The ring's intrinsic size drives
 * measuring, canvas scaling and drawing bounds.
 */
package com.brirotro.clockview;

import com.brirotro.zalnolia.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ClockView extends View {

    private static final String TAG = ClockView.class.getSimpleName();

    /**
     * A reading strictly above this switches to the alert ring; it does not move the fixed 37 hot
     * threshold in updateTemperature.
     */
    private float alertTemp = 37f;

    /**
     * Chooses the ring, the pulse and the text in setmStatus, onDraw and drawTemperatureText; RM
     * is drawn like COLLECTING but without pulsing.
     */
    public enum ClockStatus {
        INIT,
        COLLECTING,
        STOPPED,
        WARMING_UP,
        CONNECTING,
        RM
    }

    private int temperatureUnit;//0:celsius, 1:fahrenheit

    /**
     * Keys are hour-of-12 positions from millisToHour, from 0 to just under 12, so readings at the
     * same minute in either half of the day share a key and the later put wins.
     */
    private HashMap<Float, Float> historyTemperatures;

    private Drawable ringDrawable;

    private Drawable centerDrawable;

    private Drawable centerShadowDrawable;

    private Drawable centerPointerDrawable;

    private Paint ringPaint;

    private Paint pointerPaint;

    private Paint textPaint;

    /**
     * Intrinsic size of the current ring, refreshed in setRingDrawable; zero until a ring is set.
     */
    private int ringWidth;
    private int ringHeight;
    private int centerWidth;
    private int centerHeight;
    /**
     * Recomputed at the start of each onDraw; onTouchEvent reads the values from the last draw.
     */
    private int centerX;
    private int centerY;

    /**
     * Pulse state starts opaque and falling; stopPulse restores both values.
     */
    private int alpha = 0xFF;
    private boolean alphaRising = false;
    private boolean pulsing = false;

    private float currentTemperature;

    private ClockStatus status = ClockStatus.INIT;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the pulse loop
     * runs on that thread.
     */
    Handler handler = new Handler();
    // fades the ring (and the center while warming up) between alpha 160 and 255 every 50 ms
    Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaRising) {
                alpha += 5;
            } else {
                alpha -= 5;
            }
            // Starting from 255, 19 steps of 5 reach exactly 160 (0xA0) and turn the direction, so
            // a full fade down and back up takes 38 ticks, about 1.9 s.
            if (alpha <= 0xA0) {
                alphaRising = true;
            } else if (alpha >= 0xFF) {
                alphaRising = false;
            }
            ringDrawable.setAlpha(alpha);
            if (status == ClockStatus.WARMING_UP) {
                centerDrawable.setAlpha(alpha);
            }
            invalidate();
            // Reposts itself with no end; only stopPulse and detaching remove it, so every
            // startPulse needs a matching stopPulse.
            handler.postDelayed(this, 50);
        }
    };

    private Typeface typeface;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Setting the ring through setRingDrawable also fills ringWidth and ringHeight, which
        // onMeasure needs; without a ring attribute they stay 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClockView, 0, defStyleAttr);
        try {
            Drawable drawable = array.getDrawable(R.styleable.ClockView_drawable_ring);
            if (drawable != null) {
                setRingDrawable(drawable);
            }

            drawable = array.getDrawable(R.styleable.ClockView_drawable_center);
            if (drawable != null) {
                setClockCenterDrawable(drawable);
            }

        } finally {
            // Done in finally so the TypedArray is recycled even if a getter throws.
            array.recycle();
        }

        historyTemperatures = new HashMap<Float, Float>();

        ringPaint = new Paint();
        pointerPaint = new Paint();
        textPaint = new Paint();


    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // pulsing survives detaching, so a view reattached while pulsing resumes; removing first
        // keeps only one loop posted.
        if (pulsing) {
            handler.removeCallbacks(pulseRunnable);
            handler.postDelayed(pulseRunnable, 50);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop but keeps pulsing set, so the handler no longer reposts while the view is
        // off the window.
        handler.removeCallbacks(pulseRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Must run before any drawing so the scale covers all of it; the matching restore is at
        // the end of onDraw.
        boolean scaled = scaleCanvasIfNeeded(canvas);

        drawRing(canvas);

        if (status == ClockStatus.WARMING_UP) {
            drawCenter(canvas);
        }

        drawTemperatureText(canvas);
        // The unit is drawn after the reading because it reuses the color, typeface and antialias
        // setting that drawTemperatureText left on textPaint.
        if (status == ClockStatus.COLLECTING || status == ClockStatus.RM) {
            drawUnit(canvas);
        }

        if (scaled) {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1.0f;
        float heightScale = 1.0f;

        // Only a bounded spec smaller than the ring shrinks it. For example, a 400x400 ring with
        // width at most 300 and height unspecified gives scales 0.75 and 1, so the view asks for
        // 300x300 and keeps the ring's aspect.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < ringWidth) {
            widthScale = (float) widthSize / ringWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < ringHeight) {
            heightScale = (float) heightSize / ringHeight;
        }

        float scale = Math.min(widthScale, heightScale);
        setMeasuredDimension(
                resolveSizeAndState((int) (ringWidth * scale), widthMeasureSpec, 0),
                resolveSizeAndState((int) (ringHeight * scale), heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (status == ClockStatus.WARMING_UP) {
            // The hit box is the center drawable's intrinsic size around the last drawn center,
            // with no canvas scaling applied. Every event action inside it calls the listener, and
            // the event still goes on to the default handling.
            if (event.getX() >= centerX - centerWidth / 2 &&
                    event.getX() <= centerX + centerWidth / 2 &&
                    event.getY() >= centerY - centerHeight / 2 &&
                    event.getY() <= centerY + centerHeight / 2 && clickListener != null) {
                clickListener.onCenterClick();
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean scaleCanvasIfNeeded(Canvas canvas) {
        // Scales about the view center so the centered ring shrinks in place. For example, a
        // 300x500 view with a 400x400 ring gives min(0.75, 1.25) = 0.75. Returns whether a save
        // was made, so the caller restores only then.
        if (getWidth() < ringWidth || getHeight() < ringHeight) {

            float scaleWidth = (float) getWidth() / ringWidth;
            float scaleHeight = (float) getHeight() / ringHeight;
            float scale = Math.min(scaleWidth, scaleHeight);
            canvas.save();
            canvas.scale(scale, scale, centerX, centerY);
            return true;
        }
        return false;
    }

    private void drawCenter(Canvas canvas) {
        if (centerDrawable != null) {
            // Bounds center the drawable on the view at its intrinsic size.
            final int bottom = centerY + (centerDrawable.getIntrinsicHeight() / 2);
            final int left = centerX - (centerDrawable.getIntrinsicWidth() / 2);
            final int right = centerX + (centerDrawable.getIntrinsicWidth() / 2);
            final int top = centerY - (centerDrawable.getIntrinsicHeight() / 2);
            centerDrawable.setBounds(left, top, right, bottom);
            centerDrawable.draw(canvas);
        }
    }

    private float celsiusToFahrenheit(float tempInCelsius) {
        // Example: 37 C gives 1.8 * 37 + 32 = 98.6 F.
        return 1.8f * tempInCelsius + 32f;
    }

    private void drawTemperatureText(Canvas canvas) {
        // Paint settings are set again on each draw because textPaint is shared with drawUnit, and
        // WARMING_UP switches the color to white.
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(5);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTypeface(typeface);
        float x, y;
        String temperatureText;
        Rect bounds = new Rect();
        Rect bounds2 = new Rect();
        switch (status) {
            case INIT:
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.current_temperature_size));
                temperatureText = "--";
                textPaint.getTextBounds(temperatureText, 0, temperatureText.length(), bounds2);
                x = textPaint.measureText(temperatureText);
                // Baseline offset that centers the text vertically on centerY. With ascent -40 and
                // descent 10, (10 + 40) / 2 - 10 = 15, so the glyphs span centerY - 25 to centerY
                // + 25.
                y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
                canvas.drawText(temperatureText, centerX - x / 2, y + centerY, textPaint);
                break;
            case COLLECTING:
            case RM:
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.current_temperature_size));
                // Converted only for display; currentTemperature itself stays as passed to
                // updateTemperature.
                float temp = temperatureUnit == 1 ? celsiusToFahrenheit(currentTemperature) : currentTemperature;
                // Rounds to one decimal: 37.26 gives round(372.6) = 373, then 37.3. Whole values
                // print with a trailing .0, as in 37.0.
                temperatureText = Double.toString(Math.round(temp * 10.0) / 10.0);
                textPaint.getTextBounds(temperatureText, 0, temperatureText.length(), bounds);
                x = textPaint.measureText(temperatureText);
                y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
                canvas.drawText(temperatureText, centerX - x / 2, y + centerY, textPaint);
                break;
            case WARMING_UP:
                // Only this state draws its text in white.
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.clock_text_size));
                temperatureText = getResources().getString(R.string.warming_up);
                textPaint.getTextBounds(temperatureText, 0, temperatureText.length(), bounds2);
                x = textPaint.measureText(temperatureText);
                y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
                canvas.drawText(temperatureText, centerX - x / 2, y + centerY, textPaint);
                break;
            case CONNECTING:
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.clock_text_size));
                temperatureText = getResources().getString(R.string.connecting);
                textPaint.getTextBounds(temperatureText, 0, temperatureText.length(), bounds2);
                x = textPaint.measureText(temperatureText);
                y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
                canvas.drawText(temperatureText, centerX - x / 2, y + centerY, textPaint);
                break;
            case STOPPED:
                textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.clock_text_size));
                temperatureText = getResources().getString(R.string.stopped);
                textPaint.getTextBounds(temperatureText, 0, temperatureText.length(), bounds2);
                x = textPaint.measureText(temperatureText);
                y = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
                canvas.drawText(temperatureText, centerX - x / 2, y + centerY, textPaint);
                break;
            default:
                break;
        }


    }

    /**
     * Uses the stored ringWidth and ringHeight, which setRingDrawable keeps in step with the
     * current ring.
     */
    private void drawRing(Canvas canvas) {
        if (ringDrawable != null) {
            final int bottom = centerY + (ringHeight / 2);
            final int left = centerX - (ringWidth / 2);
            final int right = centerX + (ringWidth / 2);
            final int top = centerY - (ringHeight / 2);
            ringDrawable.setBounds(left, top, right, bottom);
            ringDrawable.draw(canvas);
        }
    }

    private void drawUnit(Canvas canvas) {
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.temperature_unit_size));
        String unitText;
        float x, y;
        x = centerX;
        // Places the unit a third of the center drawable's height below the center, under the
        // reading; with no center drawable set, centerHeight is 0 and the unit lands on centerY.
        y = centerY + centerHeight / 3;
        Rect bounds = new Rect();
        // 0 selects the Celsius label and any other value selects the Fahrenheit label.
        if (temperatureUnit == 0) {
            unitText = getResources().getString(R.string.unit_celsius);
            textPaint.getTextBounds(unitText, 0, unitText.length(), bounds);
            x = textPaint.measureText(unitText);
            y = y + ((textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
            canvas.drawText(unitText, centerX - x / 2, y, textPaint);
        } else {
            unitText = getResources().getString(R.string.unit_fahrenheit);
            textPaint.getTextBounds(unitText, 0, unitText.length(), bounds);
            x = textPaint.measureText(unitText);
            y = y + ((textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent());
            canvas.drawText(unitText, centerX - x / 2, y, textPaint);
        }


    }

    private float getCurrentHourAngle() {
        return hoursToRadians(getCurrentHour());
    }

    /**
     * 6.2831855f is 2π as a float, so on a 12-hour dial 3 maps to π/2 and 12 maps to 2π.
     */
    private float hoursToRadians(float hour) {
        return hour / 12 * 6.2831855f;
    }

    private float getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11 in the default time zone, so 14:30 gives 2 + 30/60 =
        // 2.5.
        return (float) calendar.get(Calendar.MINUTE) / 60 + (float) calendar.get(Calendar.HOUR);
    }

    /**
     * Same conversion as getCurrentHour, but for a given epoch-millisecond timestamp; seconds are
     * dropped.
     */
    private float millisToHour(Long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return (float) calendar.get(Calendar.MINUTE) / 60 + (float) calendar.get(Calendar.HOUR);
    }


    public void startPulse() {
        // The flag makes repeated calls post only one loop.
        if (!pulsing) {
            pulsing = true;
            handler.postDelayed(pulseRunnable, 50);
        }
    }

    public void updateTemperature(long timeMillis, float temperature) {
        int drawableRes;
        // With the default alertTemp of 37, a reading of 37.0 picks the hot ring and 37.1 the
        // alert ring. If alertTemp is set below 37, the alert check wins for every reading above
        // it.
        if (temperature > alertTemp)
            drawableRes = R.drawable.alert_ring;
        else if (temperature >= 37.0f)
            drawableRes = R.drawable.hot_ring;
        else
            drawableRes = R.drawable.normal_ring;
        // the warm-up ring is kept while warming up
        if (this.status != ClockStatus.WARMING_UP) {
            Resources res = getResources();
            // Each call loads a fresh drawable; a running pulse applies the current alpha to it on
            // its next tick.
            Drawable drawable = res.getDrawable(drawableRes);
            setRingDrawable(drawable);
        }
        // Nothing here invalidates, so the new value shows on the next redraw, such as the one
        // from the ring change or the pulse.
        this.currentTemperature = temperature;
    }

    public void stopPulse() {
        if (pulsing) {
            // Alpha is reset so the ring is opaque after stopping, and the next start fades down
            // from 255 again.
            handler.removeCallbacks(pulseRunnable);
            pulsing = false;
            alpha = 0xFF;
            alphaRising = false;
            ringDrawable.setAlpha(alpha);
            invalidate();

        }
    }


    public void setCurrentTemperatureUnit(int unit) {
        this.temperatureUnit = unit;
        invalidate();
    }

    public void setHistoryTemperature(Map<Long, Float> temperatures) {
        // Cleared first, so a null or empty map leaves the history empty.
        historyTemperatures.clear();

        if (temperatures != null && !temperatures.isEmpty()) {
            Iterator<Long> it = temperatures.keySet().iterator();
            while (it.hasNext()) {
                long key = it.next();
                historyTemperatures.put(millisToHour(key), temperatures.get(key));
            }
        }
        invalidate();
    }

    public void setRingDrawable(Drawable ringDrawable) {
        this.ringDrawable = ringDrawable;
        // The drawable must be non-null because its intrinsic size is read at once; invalidate
        // only redraws, so the measured size stays until the next layout pass.
        ringWidth = this.ringDrawable.getIntrinsicWidth();
        ringHeight = this.ringDrawable.getIntrinsicHeight();
        invalidate();
    }

    public void setClockCenterDrawable(Drawable centerDrawable) {
        this.centerDrawable = centerDrawable;
        // centerWidth and centerHeight feed the touch hit box and the unit's vertical offset.
        centerWidth = this.centerDrawable.getIntrinsicWidth();
        centerHeight = this.centerDrawable.getIntrinsicHeight();
        Log.d(TAG, "mCenterWidth= " + centerWidth + ", mCenterHeight = " + centerHeight);
        invalidate();
    }

    public void setClockCenterPointerDrawable(Drawable centerPointerDrawable) {
        this.centerPointerDrawable = centerPointerDrawable;
        invalidate();
    }

    public void setClockCenterShadowDrawable(Drawable centerShadowDrawable) {
        this.centerShadowDrawable = centerShadowDrawable;
        invalidate();
    }

    /**
     * Null until setClockviewInterface is called; onTouchEvent checks for null before calling it.
     */
    public CenterClickListener clickListener = null;

    public void setClockviewInterface(CenterClickListener listener) {
        this.clickListener = listener;
    }

    public interface CenterClickListener {
        public void onCenterClick();
    }

    public float getAlertTemp() {
        return alertTemp;
    }

    public void setAlertTemp(float alertTemp) {
        this.alertTemp = alertTemp;
    }

    public ClockStatus getmStatus() {
        return status;
    }

    public void setmStatus(ClockStatus status) {
        // Pulse start and stop are guarded by pulsing, so repeating a status only reloads the stop
        // ring. COLLECTING keeps whatever ring updateTemperature chose, while WARMING_UP pulses
        // the stop ring and, through the runnable, the center drawable too.
        switch (status) {
            case INIT:
            case CONNECTING:
            case STOPPED:
                setRingDrawable(getResources().getDrawable(R.drawable.stop_ring));
                stopPulse();
                break;
            case COLLECTING:
                startPulse();
                break;
            case RM:
                stopPulse();
                break;
            case WARMING_UP:
                setRingDrawable(getResources().getDrawable(R.drawable.stop_ring));
                startPulse();
                break;
            default:
                break;
        }
        // Stored after the ring and pulse changes. setmStatus never invalidates by itself, so the
        // redraw comes from setRingDrawable, from the pulse, or from stopPulse when it was
        // running.
        this.status = status;

    }
}

package com.brirotro.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brirotro.sdk.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An ECG strip drawn like ECG paper: a millimetre grid (every fifth line bold), the waveform at a
 * gain in mm/mV and a paper speed in mm/s, a 1 mV standard pulse and a mark text naming the
 * scale. Points are kept in pointList, at most as many as fit the width; subclasses decide how
 * new points enter it and draw the waveform (drawECGView).
 */
public abstract class AbsEcgView extends View {

    /** One ECG point: time (ms), value (mV), colour and its y on the view once scaled. */
    public static class EcgPoint {
        public long time;
        public float mv;
        public int color;
        public float y;
    }

    protected final List<EcgPoint> pointList = new ArrayList<>();
    protected int maxDisplayPoints = 1;
    protected int mWidth, mHeight;

    /** mm/mV */
    protected int mGain = 10;
    /** mm/s */
    protected float paperSpeed = 25f;
    protected int sampleRate = 128;
    protected float pixelsPerMM;
    protected float pointsPerMM;
    protected float pixelsPerPoint;

    /** dp */
    protected float gridMajorStrokeWidth = 1f;
    protected float gridMinorStrokeWidth = 0.5f;
    protected int waveformStrokeColor = Color.BLACK;
    protected int gridMajorColor = Color.rgb(0xF0, 0x80, 0x80);
    protected int gridMinorColor = Color.rgb(0xF8, 0xC8, 0xC8);

    protected Paint waveformPaint;
    protected Paint gridMajorPaint;
    protected Paint gridMinorPaint;
    protected Paint markTextPaint;

    protected boolean showMarkPoint = true;
    protected boolean drawStandard = true;
    protected boolean drawMarkText = true;
    protected boolean drawEcgTime = true;
    /** draw the waveform upside down */
    protected boolean revert;

    public AbsEcgView(Context context) {
        this(context, null);
    }

    public AbsEcgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsEcgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pixelsPerMM = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
        initPaint();
        setSampleRate(sampleRate);
    }

    protected Paint getPaintWithColor(int color, float strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    protected void initPaint() {
        Context context = getContext();
        waveformPaint = getPaintWithColor(waveformStrokeColor, DensityUtils.dip2px(context, 1.2f));
        gridMajorPaint = getPaintWithColor(gridMajorColor, DensityUtils.dip2px(context, gridMajorStrokeWidth));
        gridMinorPaint = getPaintWithColor(gridMinorColor, DensityUtils.dip2px(context, gridMinorStrokeWidth));
        markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markTextPaint.setColor(waveformStrokeColor);
        markTextPaint.setTextSize(DensityUtils.dip2px(context, 11));
    }

    /** Samples per second: sets the spacing of the points on the paper. */
    public void setSampleRate(Integer rate) {
        if (rate == null || rate <= 0) {
            return;
        }
        sampleRate = rate;
        initSampleParams(pixelsPerMM * paperSpeed / rate);
    }

    /** The sample rate from a packet of points that covers timeMs. */
    public void setSampleRate(int points, int timeMs) {
        if (points > 0 && timeMs > 0) {
            setSampleRate(Math.round(points * 1000f / timeMs));
        }
    }

    protected void initSampleParams(float pixelsPerPoint) {
        this.pixelsPerPoint = pixelsPerPoint;
        pointsPerMM = pixelsPerMM / pixelsPerPoint;
        if (mWidth > 0) {
            maxDisplayPoints = Math.max(1, (int) (mWidth / pixelsPerPoint));
        }
    }

    public abstract void addEcgPointList(List<EcgPoint> list);

    protected abstract void drawECGView(Canvas canvas);

    public void clearDataList() {
        synchronized (pointList) {
            pointList.clear();
        }
        postInvalidate();
    }

    protected EcgPoint ensureDeNullPoint(EcgPoint point) {
        if (point == null) {
            point = new EcgPoint();
            point.color = waveformStrokeColor;
        }
        return point;
    }

    /** y of the point: the middle of the view is 0 mV, one mV is mGain millimetres up. */
    protected void convertMV2Yaxis(EcgPoint point) {
        point.y = mHeight / 2f - point.mv * mGain * pixelsPerMM;
    }

    public void switchGain(int gain) {
        mGain = gain;
        postInvalidate();
    }

    public void revert(boolean invert) {
        revert = invert;
    }

    protected String getMartText() {
        return mGain + "mm/mV  " + paperSpeed + "mm/S";
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        initSampleParams(pixelsPerPoint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawVerticalGrid(canvas);
        drawHorizontalGrid(canvas);
        if (drawStandard) {
            drawStandard(canvas);
        }
        if (drawMarkText) {
            canvas.drawText(getMartText(), gridMajorStrokeWidth + pixelsPerMM, mHeight - pixelsPerMM, markTextPaint);
        }
        drawECGView(canvas);
    }

    protected void drawVerticalGrid(Canvas canvas) {
        int index = 0;
        for (float x = 0; x < mWidth; x += pixelsPerMM) {
            canvas.drawLine(x, 0, x, mHeight, index++ % 5 == 0 ? gridMajorPaint : gridMinorPaint);
        }
    }

    protected void drawHorizontalGrid(Canvas canvas) {
        float middle = mHeight / 2f;
        int index = 0;
        for (float d = 0; d <= middle; d += pixelsPerMM) {
            Paint paint = index++ % 5 == 0 ? gridMajorPaint : gridMinorPaint;
            canvas.drawLine(0, middle - d, mWidth, middle - d, paint);
            canvas.drawLine(0, middle + d, mWidth, middle + d, paint);
        }
    }

    /** The 1 mV calibration pulse, 5 mm wide, at the left edge. */
    protected void drawStandard(Canvas canvas) {
        float base = mHeight / 2f, top = base - mGain * pixelsPerMM;
        float x0 = pixelsPerMM, x1 = 2 * pixelsPerMM, x2 = 7 * pixelsPerMM, x3 = 8 * pixelsPerMM;
        canvas.drawLine(x0, base, x1, base, waveformPaint);
        canvas.drawLine(x1, base, x1, top, waveformPaint);
        canvas.drawLine(x1, top, x2, top, waveformPaint);
        canvas.drawLine(x2, top, x2, base, waveformPaint);
        canvas.drawLine(x2, base, x3, base, waveformPaint);
    }
}

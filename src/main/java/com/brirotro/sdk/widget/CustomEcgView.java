/*
 * Shows a live ECG trace fed by SampleData events. setup must run first: it creates the point
 * queue, the baseline remover, the EventBus registration and a background handler thread. update
 * converts each packet into timestamped EcgPoints and queues them. The first pair of packets less
 * than 2 s apart fixes the per-point timing and starts a self-reposting runnable. That runnable
 * moves one queued point per tick into pointList, which works as a ring buffer whose write cursor
 * is flagIndex. drawECGView then renders the buffer, leaving a blank gap next to the cursor.
 */
package com.brirotro.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;

import org.greenrobot.eventbus.Subscribe;
import com.brirotro.sdk.common.utils.DensityUtils;
import com.brirotro.sdk.common.utils.EventBusHelper;
import com.brirotro.sdk.model.Device;
import com.brirotro.sdk.model.DeviceInfoUtils;
import com.brirotro.sdk.model.SampleData;
import com.brirotro.sdk.model.common.DataType;
import com.brirotro.sdk.model.common.IVitalData;
import com.brirotro.sdk.open.BaseLineRemover;
import com.brirotro.sdk.utils.DateFormat;

import org.apache.commons.lang3.time.DateFormatUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class CustomEcgView extends AbsEcgView implements Handler.Callback{
    public static final int LEFT_IN_RIGHT_OUT = 1;
    public static final int RIGHT_IN_LEFT_OUT = 2;
    public static final String TAG = "LiveEcgScreen";
    protected int mDrawDirection = LEFT_IN_RIGHT_OUT;

    /**
     * Hand-off queue between the EventBus thread that fills it in update and the handler thread
     * that drains it one point per tick.
     */
    private LinkedBlockingQueue<EcgPoint> ecgRawList;
    private SampleData preEcgData;
    /**
     * Stays 0 until update has derived the packet interval; while it is not positive, no points
     * are queued and the drain loop is not started.
     */
    private float mSampleDeltaTime;
    private int mSampleRate;
    /**
     * Delay in milliseconds between two polls of ecgRawList; update retunes it on every packet
     * according to the backlog.
     */
    private float mDrawPerPointTime;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Runnable runnable;

    protected Paint flagPaint;
    protected int flagLength;
    protected int flagColor;
    /**
     * Write cursor in pointList: the index of the most recently written point.
     */
    protected int flagIndex;
    protected int maxIndex;
    private boolean stop = false;
    private BaseLineRemover remover;
    private boolean denoisy;
    /**
     * Milliseconds between consecutive samples, used to timestamp each queued point.
     */
    private float timePerPoint;

    /**
     * One decimal with US symbols, so the separator is always a dot whatever the device locale;
     * for example 25 formats as "25.0".
     */
    static DecimalFormat piFloatFormat = new DecimalFormat(".0", new DecimalFormatSymbols(Locale.US));

    protected void addEcgPoint(EcgPoint item) {
        addEcgPoint(item, true);
    }

    /**
     * While the buffer is filling, points are appended (or prepended in RIGHT_IN_LEFT_OUT). Once
     * it holds maxDisplayPoints, the cursor moves and overwrites in place, so the list size stays
     * fixed. Passing false for invalidate lets batch callers redraw once at the end.
     */
    protected void addEcgPoint(EcgPoint item, boolean invalidate) {
        synchronized (pointList) {
            item = ensureDeNullPoint(item);
            if (revert) {
                item.mv = 0.0f - item.mv;
            }
            if (mDrawDirection == LEFT_IN_RIGHT_OUT) {
                if (pointList.size() < maxDisplayPoints) {
                    //添加一个新点
                    pointList.add(item);
                    flagIndex = pointList.size() - 1;
                } else {
                    //开始覆盖数据
                    flagIndex = (flagIndex + 1) % maxDisplayPoints;
                    pointList.set(flagIndex, item);
                }
                // Keeps the list at no more than maxDisplayPoints entries.
                while (pointList.size() > maxDisplayPoints) {
                    pointList.remove(pointList.size() - 1);
                }

            } else if (mDrawDirection == RIGHT_IN_LEFT_OUT) {
                if (pointList.size() < maxDisplayPoints) {
                    pointList.add(0, item);
                    flagIndex = 0;
                } else {
                    // Moves the cursor leftward, wrapping from 0 to the last slot; in the else
                    // branch flagIndex is above 0, so the modulo never changes the value.
                    if (flagIndex == 0) {
                        flagIndex = maxDisplayPoints - 1;
                    } else {
                        flagIndex = (flagIndex - 1) % maxDisplayPoints;
                    }
                    pointList.set(flagIndex, item);
                }
                while (pointList.size() > maxDisplayPoints) {
                    pointList.remove(0);
                }

            }
            // 更新最后的点
            maxIndex = pointList.size() - 1;

        }
        // postInvalidate is used instead of invalidate because this method is called from the
        // handler thread, not the UI thread.
        if(invalidate) {
            postInvalidate();
        }

    }
    public CustomEcgView(Context context) {
        this(context, null);
    }

    public CustomEcgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomEcgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMy();
    }

    private void initMy() {
        flagColor = getContext().getResources().getColor(android.R.color.holo_red_dark);
        flagPaint = getPaintWithColor(flagColor, DensityUtils.dip2px(getContext(),gridMinorStrokeWidth));
        flagPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        drawStandard = false;
        showMarkPoint = false;
        drawMarkText = false;
        drawEcgTime = false;

    }

    @Override
    public void addEcgPointList(List<EcgPoint> list) {
        // Holds the lock for the whole batch, so a draw sees either none or all of the new points;
        // the nested lock in addEcgPoint is reentrant.
        synchronized (pointList) {
            for (int i = 0; i < list.size(); i++){
                addEcgPoint(list.get(i), false);
            }
        }
        postInvalidate();
    }

    /**
     * Needs setup to have run, since remover is only created there.
     */
    public void clear() {
        remover.destroy();
        clearDataList();
    }



    public void denoisy(boolean openOrClose){
        this.denoisy = openOrClose;
    }

    /**
     * Unregisters first so no more packets arrive, then cancels the pending drain runnable, then
     * ends the thread before releasing the data.
     */
    public void destroy() {
        EventBusHelper.unregister(this);
        stopUpdate();
        mHandlerThread.quit();
        clear();

    }

    @Override
    protected void drawECGView(Canvas canvas) {
        // The blank gap spans 10 mm of trace; for example at 5 points per mm it is 50 points.
        flagLength = (int)(10 * pointsPerMM);
        synchronized (pointList) {
            if (pointList.size() == 0) {
                return;
            }
            if (mDrawDirection == LEFT_IN_RIGHT_OUT) {
                int start = Math.max(0, maxIndex - maxDisplayPoints);
                int end = maxIndex;
                // Stops one short of end because each step draws the segment from point i to point
                // i+1.
                for (int i = start; i < end; i++) {
                    waveformPaint.setColor(pointList.get(i).color);
                    float startX = i * pixelsPerPoint;
                    convertMV2Yaxis(pointList.get(i));
                    convertMV2Yaxis(pointList.get(i + 1));
                    // The loop never reaches index maxIndex, so when the cursor sits on the newest
                    // point during the fill, the marker is drawn from the step before it.
                    if (flagIndex == maxIndex && i + 1 == flagIndex) {
                        if(showMarkPoint) {
                            canvas.drawCircle(startX, pointList.get(i).y, gridMajorStrokeWidth / 1.5f, flagPaint);
                        }
                    }
                    if (i == flagIndex) {
                        if(showMarkPoint) {
                            canvas.drawCircle(startX, pointList.get(i).y, gridMajorStrokeWidth / 1.5f, flagPaint);
                        }
                    }

                    // No segment starts at the cursor, so the newest point is never joined to the
                    // older sample after it.
                    if(i != flagIndex) {
                        // Gap wraps past the end. For example with 500 points, flagIndex 480 and
                        // flagLength 50, segments 481–499 and 1–29 are skipped.
                        if (flagIndex + flagLength > maxDisplayPoints) {
                            if (flagIndex < i && i < maxDisplayPoints) {

                            }else  if(i >0 && i < (flagIndex + flagLength)%maxDisplayPoints){

                            }else{
                                canvas.drawLine(startX, pointList.get(i).y, startX + pixelsPerPoint, pointList.get(i + 1).y,waveformPaint);
                            }
                        }else {
                            // Unwrapped gap; for example flagIndex 100 with flagLength 50 skips
                            // segments 101–149.
                            if (flagIndex < i && i < flagIndex + flagLength) {

                            } else {
                                canvas.drawLine(startX, pointList.get(i).y, startX + pixelsPerPoint, pointList.get(i+1).y,waveformPaint);

                            }
                        }

                    }

                }


            } else if (mDrawDirection == RIGHT_IN_LEFT_OUT) {
                int start = Math.max(0, maxIndex - maxDisplayPoints);
                int end = maxIndex;
                // Walks from the newest index leftwards and joins each point to i-1, so it stops
                // at start+1; x is measured back from the right edge, so index end sits at mWidth.
                for (int i = end; i > start; i--) {
                    waveformPaint.setColor(pointList.get(i).color);


                    float startX = mWidth - (end - i) * pixelsPerPoint;
                    convertMV2Yaxis(pointList.get(i));
                    convertMV2Yaxis(pointList.get(i - 1));
                    if (flagIndex == start && i - 1 == flagIndex) {
                        if(showMarkPoint) {
                            canvas.drawCircle(startX, pointList.get(i - 1).y, gridMajorStrokeWidth / 1.5f, flagPaint);
                        }
                    }
                    if (i == flagIndex) {
                        if(showMarkPoint) {
                            canvas.drawCircle(startX, pointList.get(i).y, gridMajorStrokeWidth / 1.5f, flagPaint);
                        }
                    }


                    if(i != flagIndex) {
                        // Mirrored gap before the cursor that wraps below zero. For example with
                        // 500 points, flagIndex 20 and flagLength 50, segments 1–19 and 471–499
                        // are skipped.
                        if (flagIndex - flagLength < 0) {
                            if (i >0 && i < flagIndex) {

                            }else  if(maxDisplayPoints + flagIndex - flagLength < i && i <  maxDisplayPoints){

                            }else{
                                canvas.drawLine(startX, pointList.get(i).y, startX - pixelsPerPoint, pointList.get(i - 1).y,waveformPaint);
                            }
                        }else {
                            if (flagIndex - flagLength < i && i < flagIndex) {

                            } else {
                                canvas.drawLine(startX, pointList.get(i).y, startX - pixelsPerPoint, pointList.get(i - 1).y,waveformPaint);

                            }
                        }

                    }


                }
            }

            // Called inside the lock so the timestamp belongs to the same buffer state that was
            // just drawn.
            drawRTSTime(canvas);
        }
    }

    /**
     * Prints the time of the point at the cursor, right-aligned at the top edge; startY turns the
     * font's ascent and leading into a baseline that keeps the text inside the view.
     */
    protected void drawRTSTime(Canvas canvas) {
        if (!drawEcgTime) {
            return;
        }
        if (pointList.size() <= 0) {
            return;
        }
        if (flagIndex < 0 || flagIndex >= pointList.size()) {
            return;
        }
        Paint.FontMetrics fontMetrics = markTextPaint.getFontMetrics();
        float startY = Math.abs(fontMetrics.leading + fontMetrics.ascent);
        String printTime = DateFormatUtils.format(pointList.get(flagIndex).time, DateFormat.sPattern);
        float width = markTextPaint.measureText(printTime);
        canvas.drawText(printTime, mWidth - width - gridMajorStrokeWidth, startY, markTextPaint);
    }

    @Override
    protected void drawVerticalGrid(Canvas canvas) {
        if (mDrawDirection == LEFT_IN_RIGHT_OUT) {
            int index = 0;
            // One line per millimetre, with every fifth line major. The half-stroke offset keeps
            // the first line from being clipped; the other branch mirrors the grid from the right
            // edge.
            for (float i = gridMajorStrokeWidth / 2; i < mWidth; i += pixelsPerMM) {
                canvas.drawLine(i, 0, i, mHeight, (index % 5 == 0) ? gridMajorPaint : gridMinorPaint);
                index++;
            }
        } else {
            int index = 0;
            for (float i = mWidth - gridMajorStrokeWidth / 2; i >= 0; i -= pixelsPerMM) {
                canvas.drawLine(i, 0, i, mHeight, (index % 5 == 0) ? gridMajorPaint : gridMinorPaint);
                index++;
            }
        }
    }

    @Override
    protected String getMartText() {
        // For example gain 10, paper speed 25 and rate 250 give "10mm/mV  25.0mm/S  250HZ".
        return mGain + "mm/mV" + "  " + piFloatFormat.format(paperSpeed) + "mm/S" + "  " + mSampleRate + "HZ";

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only runnables are posted to this handler, so no message is handled here.
        return false;
    }

    @Override
    protected void initSampleParams(float pixelsPerPoint) {
        initPaint();
        super.initSampleParams(pixelsPerPoint);
        // Recomputed from pointsPerMM after the parent's setup has run.
        flagLength = (int)(10 * pointsPerMM);
    }


    @Override
    public void revert(boolean invert) {

        super.revert(invert);
    }

    public void setDrawDirection(int drawDirection) {
        mDrawDirection = drawDirection;
    }

    public void setup(Device device){
        // Starts from the device's nominal rate; mSampleDeltaTime is reset so update derives the
        // real timing from the next packet pair.
        setSampleRate(DeviceInfoUtils.getEcgSamplingFrequency(device));
        mSampleDeltaTime = 0;
        ecgRawList = new LinkedBlockingQueue<>();
        remover = new BaseLineRemover(device, new BaseLineRemover.Listener() {
            @Override
            public void onDataPop(Device device, SampleData sampleData) {
            }
        });
        EventBusHelper.register(this);
        mHandlerThread = new HandlerThread("LiveEcgScreen");
        mHandlerThread.start();
        // Bound to the background looper, so the runnable and its addEcgPoint calls run off the UI
        // thread.
        mHandler = new Handler(mHandlerThread.getLooper(), this);
        runnable = new Runnable() {

            @Override
            public void run() {
                EcgPoint ecgPoint = ecgRawList.poll();
                if (null != ecgPoint) {
                    addEcgPoint(ecgPoint);
                }
                // Reposts itself, so one point is moved per tick. The delay is the floor of
                // mDrawPerPointTime with a minimum of 1 ms; for example 980/250 = 3.92 becomes 3
                // ms.
                mHandler.postDelayed(runnable, (long) Math.max(Math.floor(mDrawPerPointTime), 1));
            }
        };
    }

    public void stopUpdate(){
        // Removes the pending runnable as well; update only posts it again while mSampleDeltaTime
        // is not positive, which is after setup resets it.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void switchGain(int gain) {
        // Any other gain is ignored without error.
        if(gain != 5 && gain != 10 && gain != 20){
            return;
        }
        super.switchGain(gain);
    }

    // 解析程数据
    @Subscribe
    public void update(final SampleData ecgData) {

        int[] ecg = ecgData.getECG();
        // The first packet is only remembered; packets without samples leave the queue untouched.
        if (null != preEcgData && null != ecg && ecg.length > 0) {
            // Packets more than 2 s away from the previous one are not drawn, but they still
            // become the new reference.
            if (Math.abs(preEcgData.getTime() - ecgData.getTime()) < 2 * 1000) {
                if (mSampleDeltaTime <= 0) {
                    long time = ecgData.getTime() - preEcgData.getTime();
                    if (0 < time && time < 2 * 1000 && null != preEcgData.getECG()) {
                        // Samples per packet divided by the packet gap gives the point timing. For
                        // example 250 samples 1000 ms apart give timePerPoint 4 ms and a starting
                        // delay of (1000-20)/250 = 3.92 ms.
                        mSampleRate = preEcgData.getECG().length;
                        timePerPoint = (float)time/(mSampleRate*1f);
                        setSampleRate(mSampleRate, (int) time);
                        mDrawPerPointTime = (time - 20) / (mSampleRate * 1f);
                        mSampleDeltaTime = (float) time;
                        mHandler.post(runnable);
                    }
                }

                // Throttles the drain: wait is the time budget in ms to drain one packet's worth
                // of points. For 250-sample packets, more than 75000 queued drops the backlog,
                // more than 45000 gives 2 ms per point, more than 25000 gives 3.2 ms, 2500 or
                // fewer gives 3.92 ms, and anything else gives 3.6 ms.
                int size = ecgRawList.size();
                long wait = 980;
                if(size > ecg.length*300){
                    // backlog too large: drop the queued points
                    ecgRawList.clear();
                }else if(size > ecg.length*180){
                    wait = 500;
                }else if(size > ecg.length*100){
                    wait = 800;
                }else if(size <= ecg.length*10){
                    wait = 980;
                }else{
                    wait = 900;
                }
                mDrawPerPointTime = wait / (mSampleRate * 1f);

                if (mSampleDeltaTime <= 0) return;

                long startTime = ecgData.time;


                // Every packet goes through the remover; its denoised output replaces the raw
                // samples only when denoising is on and that output exists.
                IVitalData vitalData = remover.handle(ecgData);

                if(denoisy && vitalData != null && vitalData.getData(DataType.DataKey.denoiseEcg) != null){
                    int[] d = (int[]) vitalData.getData(DataType.DataKey.denoiseEcg);
                    for (int i = 0; i < d.length; i++) {
                        EcgPoint egp = new EcgPoint();
                        // Timestamps step by timePerPoint from the packet time; with 4 ms the
                        // points get startTime, +4, +8 and so on.
                        egp.time = (long) (startTime*1d +timePerPoint*i);
                        // Divides the raw value by the packet's magnification to get millivolts.
                        egp.mv =  d[i] / (1.0f * ecgData.getMagnification());
                        egp.color = this.waveformStrokeColor;
                        ecgRawList.add(egp);
                    }
                }else {
                    for (int i = 0; i < ecg.length; i++) {
                        EcgPoint egp = new EcgPoint();
                        egp.time = (long) (startTime*1d +timePerPoint*i);
                        egp.mv = ecg[i] / (1.0f * ecgData.getMagnification());
                        egp.color = this.waveformStrokeColor;
                        ecgRawList.add(egp);
                    }
                }

            }

        }

        // Stored unconditionally, including after a skipped or empty packet, so the next gap is
        // always measured against the latest packet.
        preEcgData = ecgData;
    }
}

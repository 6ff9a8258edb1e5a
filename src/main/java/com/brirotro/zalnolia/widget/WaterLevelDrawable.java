/*
 * Draws an image that fills from the bottom like a water level with a scrolling wave edge and
 * rising bubbles. Optional percent and label text are tinted above the water and white below it. A
 * Choreographer callback invalidates once per frame while running, and a background thread spawns
 * and moves bubbles every frameIntervalMillis under this object's lock. draw reads level, waterTop
 * and scrollOffset. The level comes from Drawable.setLevel (0 to 10000) or from the loading timer,
 * which raises it by one percent per tick up to 90. The constructor starts both loops; release
 * stops them.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.Random;

public class WaterLevelDrawable extends Drawable implements Animatable {

    /**
     * DST_IN keeps layer pixels only where the wave mask is opaque; SRC_ATOP paints text only over
     * pixels already drawn in the layer.
     */
    private static final PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private static final PorterDuffXfermode overlayXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private RectF bounds;
    private Drawable drawable;
    private Paint imagePaint;
    private Paint percentPaint;
    private Paint textPaint;
    private Paint bubblePaint;
    private Matrix matrix = new Matrix();
    private Bitmap mask;
    private int width;
    private int height;
    // 波的高度
    private int waveHeight = Integer.MIN_VALUE;
    // 波的周期
    private int wavePeriod = Integer.MIN_VALUE;
    // 每帧滚动的距离
    private int scrollSpeed = Integer.MIN_VALUE;
    // 水位比例(0~1)
    private float level = 0;
    // 当前向左滚动的距离
    private int scrollOffset = 0;
    // 实际的水位
    private int waterTop = 0;
    // 当前是否在滚动
    private boolean running = false;
    /**
     * Re-posts itself while running, giving one invalidate per display frame; stop clears running
     * and removes any pending post.
     */
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // 不断的刷新
            invalidateSelf();
            if (running) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    };
    private ColorFilter colorFilter = null;
    private Thread animationThread;
    private int bubbleAlpha = 200;
    private RectF clipRect;
    private String text;
    private CountDownTimer levelTimer;
    private boolean animatingLevel = false;
    private int bubbleMaxRadius = 18;
    private int bubbleMinRadius = 8;
    private int maxBubbles = 30;
    private int frameIntervalMillis = 10;
    private int maxSpeed = 5;
    private ArrayList<Bubble> bubbles = new ArrayList<>();
    private Random random = new Random();
    private int labelTextSize = 1;
    private int percentTextSize = 1;
    private int levelPercent = 0;

    /**
     * Inverts setWaterLevel back into level units. Example: height 200, waveHeight 20, level 0.5
     * gives waterTop 90, and 10000 × 110 / 220 = 5000; integer division truncates.
     */
    private int computeLevelUnits() {
        return 10000 * (height - waterTop) / (height + waveHeight);
    }


    /**
     * Called from the bubble thread. The early return on nextFloat < 0.95 gives roughly a 5%
     * chance of a new bubble per tick.
     */
    private synchronized void spawnBubble() {
        if (clipRect == null) return;
        if (bubbles.size() >= maxBubbles) return;
        // 决定是否生成
        float prob = 0.95f;
        if (random.nextFloat() < prob) return;

        Bubble b = new Bubble();

        // nextInt needs a positive bound, so bubbleMaxRadius must exceed bubbleMinRadius; radii
        // fall in 8..17. The loop then rejects speeds below 1, leaving speeds in [1, 5).
        int radius = random.nextInt(bubbleMaxRadius - bubbleMinRadius) + bubbleMinRadius;
        float maxSpeed2 = 0f;
        do {
            maxSpeed2 = random.nextFloat() * maxSpeed;
        } while (maxSpeed2 < 1);

        b.radius = radius;
        b.speed = maxSpeed2;

        // 初始 x 居中，y 在底部
        b.x = clipRect.centerX();
        b.y = clipRect.bottom - radius;

        // 随机在中心偏左或偏右
        float random1 = random.nextFloat();
        // Exactly 0.5 is rejected so drift is never zero; drift lies in (-1, 1) px per tick.
        while (random1 - 0.5f == 0) {
            random1 = random.nextFloat();
        }
        b.drift = (random1 - 0.5f) * 2f; // 左右轻微摆动
        bubbles.add(b);
    }

    /**
     * Draws from a copy, holding the same lock the bubble thread uses to add, remove and move
     * entries.
     */
    private synchronized void drawBubbles(Canvas canvas) {
        ArrayList<Bubble> bubbles1 = new ArrayList<>(bubbles);
        for (Bubble b : bubbles1) {
            if (b == null) continue;
            canvas.drawCircle(b.x, b.y, b.radius, bubblePaint);
        }
    }

    /**
     * Takes the image's intrinsic size and fills any unset wave settings from it. It builds the
     * mask, resets the level to 0 and starts the frame loop and bubble thread. A null drawable
     * returns at once and starts nothing.
     */
    private void setDrawable(Drawable drawable) {
        if (drawable == null) return;
        this.drawable = drawable;
        matrix.reset();
        imagePaint = new Paint();
        imagePaint.setFilterBitmap(false);
        imagePaint.setXfermode(maskXfermode);
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();

        // 当宽高有效时初始化默认值并构建 mask
        int iWidth = width;
        int iHeight = height;
        if (iWidth > 0 && iHeight > 0) {
            // 使用默认值
            if (wavePeriod == Integer.MIN_VALUE) wavePeriod = iWidth / 2;
            if (waveHeight == Integer.MIN_VALUE)
                waveHeight = Math.max(8, (int) (iHeight * 0.10f)); // 默认波高为高度的 10%
            if (scrollSpeed == Integer.MIN_VALUE)
                scrollSpeed = Math.max(1, (int) (iWidth * 0.02f)); // 默认滚动速度：每帧滚动宽度的 2%
            // 立即构建 mask
            buildWaveMask(iWidth, wavePeriod, waveHeight);
        }

        // At construction bounds is still null, so only level and waterTop change here; clipRect
        // is set later by setBounds.
        setWaterLevel(0);
        initBubblePaint();

        // 开始逐帧刷新
        start();
        startBubbleThread();
    }

    private void initBubblePaint() {
        bubblePaint = new Paint();
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAlpha(bubbleAlpha);
    }

    /**
     * Iterates a copy so removal is allowed. clipRect is only read for existing bubbles, and
     * spawnBubble creates those only after clipRect is set. A bubble is dropped once its next step
     * would bring its top edge to the water surface. Otherwise x moves by drift, clamped inside
     * the sides by its radius, and y rises by speed.
     */
    private synchronized void moveBubbles() {
        ArrayList<Bubble> bubbles1 = new ArrayList<>(bubbles);
        for (Bubble b : bubbles1) {
            if (b.y - b.speed <= clipRect.top + b.radius) {
                bubbles.remove(b);
                continue;
            }

            int i = bubbles.indexOf(b);
            if (b.x + b.drift <= clipRect.left + b.radius) {
                b.x = clipRect.left + b.radius;
            } else if (b.x + b.drift >= clipRect.right - b.radius) {
                b.x = clipRect.right - b.radius;
            } else {
                b.x += b.drift;
            }
            b.y -= b.speed;
            bubbles.set(i, b);
        }
    }

    private void setWaterLevel(float level) {
        // 水位改变
        this.level = level;
        // Level 0 puts waterTop at height (no water); level 1 puts it at -waveHeight, lifting the
        // wave band above the top. Example: height 200, waveHeight 20, level 0.5 gives 200 - 110 =
        // 90.
        waterTop = height - (int) ((waveHeight + height) * level);
        if (bounds != null) {
            // The bubble area's top follows the level as a fraction of bounds.bottom.
            clipRect.set(bounds.left, bounds.bottom * (1 - level), bounds.right, bounds.bottom);
        }
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // scaledDensity makes the size follow the user's font scale; adding 0.5 rounds to the
        // nearest pixel.
        return (int) (dp * displayMetrics.scaledDensity + 0.5f);
    }

    private void startBubbleThread() {
        // Stops any earlier thread first, so only one thread moves bubbles. Interrupting it ends
        // the sleep with InterruptedException, which leaves the loop.
        stopBubbleThread();
        animationThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(frameIntervalMillis);
                        spawnBubble();
                        moveBubbles();
                    }
                } catch (InterruptedException ignored) {
                    // 捕获中断异常
                    System.out.println("Bubble线程结束");
                }
            }
        };
        animationThread.start();
    }

    private void stopBubbleThread() {
        if (animationThread == null) return;
        animationThread.interrupt();
        animationThread = null;
    }

    private void updateSizes(Rect bounds) {
        // Adopts the bounds size only when the image reported a negative intrinsic size, that is
        // none; otherwise the intrinsic size and the existing mask are kept.
        if (bounds.width() > 0 && bounds.height() > 0 && (width < 0 || height < 0)) {
            width = bounds.width();
            height = bounds.height();
        } else {
            return;
        }
        if (waveHeight == Integer.MIN_VALUE) {
            waveHeight = Math.max(8, (int) (height * 0.10f));
        }

        if (wavePeriod == Integer.MIN_VALUE) {
            wavePeriod = width / 2;
        }

        if (scrollSpeed == Integer.MIN_VALUE) {
            scrollSpeed = Math.max(1, (int) (width * 0.02f));
        }

        buildWaveMask(width, wavePeriod, waveHeight);
    }

    /**
     * Builds a bitmap that is opaque below a wave curve. It is a whole number of periods wide and
     * covers width plus one extra period, so scrolling by up to one period never exposes its edge.
     * Example: width 300 and period 150 give 450 / 150 = 3 periods, a 450×20 bitmap for waveHeight
     * 20.
     */
    private void buildWaveMask(int width, int wavePeriod, int waveHeight) {
        if (width <= 0 || wavePeriod <= 0 || waveHeight <= 0) {
            Log.w("ContentValues", "updateMask: size must > 0");
            mask = null;
            return;
        }
        // 首尾多加一个波幅的width，用于滚动
        float totalWidth = width + wavePeriod;
        int totalPeriod = (int) Math.ceil(totalWidth / wavePeriod);
        Bitmap bitmap = Bitmap.createBitmap(wavePeriod * totalPeriod, waveHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int waveWidth = wavePeriod;
        float quarterWaveWidth = waveWidth / 4f;
        int halfHeight = waveHeight / 2;

        Path path = new Path();
        path.moveTo(0, halfHeight);
        int startY = -halfHeight;
        float endX = 0;
        // Each period is two quadratic half-waves between mid-height points. The control point
        // alternates above and below, so the crests and troughs stay inside the bitmap.
        for (int i = 0; i < totalPeriod * 2; i++) {
            float startX = endX + quarterWaveWidth;
            endX = startX + quarterWaveWidth;
            path.quadTo(startX, startY, endX, halfHeight);
            // 交换波的方向
            startY = bitmap.getHeight() - startY;
        }
        path.lineTo(bitmap.getWidth(), waveHeight);
        path.lineTo(0, waveHeight);
        path.close();

        canvas.drawPath(path, paint);

        mask = bitmap;
    }

    /**
     * Ending the loading first jumps the level to 90% and pushes it through setLevel; then the
     * frame loop and bubble thread stop.
     */
    public void release() {
        setLoading(false);
        stop();
        stopBubbleThread();
    }

    /**
     * textPaint is created on the first call only. draw uses it only when text is non-empty, which
     * needs this call to have run.
     */
    public void setText(String text) {
        this.text = text;
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(labelTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setXfermode(overlayXfermode);
        }
    }

    /**
     * Loading restarts a 300 s timer ticking every 3333 ms, about 90 ticks, each adding 1% up to a
     * cap of 90%. Ending it calls onFinish directly to jump to 90%, cancels the timer and
     * re-applies the level through setLevel.
     */
    public void setLoading(boolean isLoading) {
        this.animatingLevel = isLoading;
        if (isLoading) {
            //loading
            levelPercent = 0;
            if (levelTimer == null) {
                levelTimer = new CountDownTimer(300 * 1000l, 3333) {
                    @Override
                    public void onFinish() {
                        levelPercent = 90;
                        setWaterLevel(levelPercent / 100f);
                        if (!running) {
                            // Redraws here only when the frame loop is stopped, since a running
                            // loop already invalidates each frame.
                            invalidateSelf();
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                        levelPercent++;

                        if (levelPercent > 90) levelPercent = 90;

                        setWaterLevel(levelPercent / 100f);
                        if (!running) {
                            invalidateSelf();
                        }
                    }
                };
                levelTimer.start();
            } else {
                levelTimer.cancel();
                levelTimer.start();
            }

        } else {
            if (levelTimer != null) {
                levelTimer.onFinish();
                levelTimer.cancel();
            }
            // Drawable.setLevel calls onLevelChange only when the value differs from the stored
            // level.
            setLevel(computeLevelUnits());
        }

    }

    /**
     * Each true call makes a new paint; false sets it to null, which turns off percent drawing.
     */
    public void setShowPercent(boolean show) {
        if (show) {
            this.percentPaint = new Paint();
            this.percentPaint.setTextSize(percentTextSize);
            this.percentPaint.setTypeface(Typeface.DEFAULT_BOLD);
            this.percentPaint.setTextAlign(Paint.Align.CENTER);
            this.percentPaint.setXfermode(overlayXfermode);
        } else {
            this.percentPaint = null;
        }
    }


    public WaterLevelDrawable(Context context, int res) {
        Drawable image = androidx.core.content.ContextCompat.getDrawable(context, res);
        this.labelTextSize = dpToPx(context, 20F);
        this.percentTextSize = dpToPx(context, 70F);
        setDrawable(image);
    }

    /**
     * Order matters. First the image is drawn tinted white and the text light blue. Then an
     * offscreen layer takes the image clipped to the water, white text (SRC_ATOP keeps it on image
     * pixels) and the bubbles. Finally the DST_IN mask trims the top band into a wave, and restore
     * composites the layer.
     */
    @Override
    public void draw(Canvas canvas) {
        // 先画原图——底部图
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        drawable.draw(canvas);

        Rect percentBounds = null;
        String percent = ((int) (level * 100)) + "%";

        if (percentPaint != null) {
            percentPaint.setColor(Color.parseColor("#98E8F7"));
            percentBounds = new Rect();
            percentPaint.getTextBounds(percent, 0, percent.length(), percentBounds);
            // The baseline sits half the text height below height/4, which centres the percent on
            // the upper quarter line.
            canvas.drawText(percent, width / 2, (height / 4) + (percentBounds.bottom - percentBounds.top) / 2, percentPaint);
        }

        Rect textRect = new Rect();
        if(!TextUtils.isEmpty(text)) {
            textPaint.setColor(Color.parseColor("#98E8F7"));
            textPaint.getTextBounds(text, 0, text.length(), textRect);
            canvas.drawText(text, width / 2, (height / 2) + (textRect.bottom - textRect.top) / 2, textPaint);
        }
        // 再设置drawable的颜色,用来画水波
        drawable.setColorFilter(colorFilter);
        // At 0.1% or less, nothing is drawn beyond the dry image and the wave does not scroll.
        if (level <= 0.001f) return;
        int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // Once waterTop is zero or less, the whole image is inside the water and no clip is
        // needed.
        if (waterTop > 0) {
            // 只保留水位以下的区域
            canvas.clipRect(0, waterTop, width, height);
        }
        // 画第二次,水波图
        drawable.draw(canvas);

        if (percentPaint != null && percentBounds != null) {
            percentPaint.setColor(Color.WHITE);
            canvas.drawText(percent, width / 2, (height / 4) + (percentBounds.bottom - percentBounds.top) / 2, percentPaint);
        }

        if(!TextUtils.isEmpty(text)) {
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, width / 2, (height / 2) + (textRect.bottom - textRect.top) / 2, textPaint);
        }

        drawBubbles(canvas);
        // At 99.9% or more, the wave mask is skipped and scrollOffset stops advancing.
        if (level >= 0.999f) {
            canvas.restoreToCount(saveCount);
            return;
        }

        scrollOffset += scrollSpeed;
        // Example: speed 6 and period 150 step 6, 12, …, 150, then 156 wraps to 6; the mask
        // repeats every period, so the wrap is seamless.
        if (scrollOffset > wavePeriod) {
            scrollOffset -= wavePeriod;
        }
        if (mask != null) {
            // Placing the mask's top at waterTop trims only the band from waterTop to waterTop +
            // waveHeight; layer pixels below the bitmap are untouched.
            matrix.setTranslate(-scrollOffset, waterTop);
            canvas.drawBitmap(mask, matrix, imagePaint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateSizes(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // 水位改变
        setWaterLevel(level / 10000f);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super.setBounds runs onBoundsChange before bounds is assigned. clipRect then covers the
        // full bounds until the next level change trims its top.
        super.setBounds(left, top, right, bottom);
        drawable.setBounds(left, top, right, bottom);
        bounds = new RectF(left, top, right, bottom);
        clipRect = new RectF(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    @Override
    public void stop() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * Position is in canvas pixels; speed and drift are pixels moved per bubble-thread tick.
     */
    private class Bubble {
        float x, y, speed, drift;
        int radius;
    }
}

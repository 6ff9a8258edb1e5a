// Stand-in for NewbieGuide (not served): collects the pages under a label and shows them once
// per label over the activity: a dimmed layer with holes at the highlighted views, each tip beside
// its view, and the page layout whose given views go to the next page (the last one closes it).
// The shown labels are remembered in SharedPreferences.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private final Fragment fragment;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;

    public Builder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /** Shows the pages unless this label was shown before. */
    public void show() {
        Activity host = activity != null ? activity : fragment.getActivity();
        // With no pages this stub just returns. NewbieGuide instead throws an
        // IllegalStateException when a guide has no page to show.
        if (host == null || pages.isEmpty()) {
            return;
        }
        SharedPreferences preferences = host.getSharedPreferences(NewbieGuide.PREFERENCES, Context.MODE_PRIVATE);
        // The label is used as the key even when it was never set. NewbieGuide's show throws an
        // IllegalArgumentException when the label is empty.
        if (preferences.getBoolean(label, false)) {
            return;
        }
        preferences.edit().putBoolean(label, true).apply();
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        GuideLayout layout = new GuideLayout(host, decor);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.showPage(0);
    }

    private class GuideLayout extends FrameLayout {
        private final ViewGroup parent;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private GuidePage page;

        GuideLayout(Context context, ViewGroup parent) {
            super(context);
            this.parent = parent;
            setWillNotDraw(false);
            // This stub swallows taps on the dimmed layer, so only the page layout's
            // clickToDismissIds views move on. In NewbieGuide a page is cancelable everywhere by
            // default, so a tap anywhere moves on.
            setClickable(true);
            paint.setColor(Color.argb(0xB0, 0, 0, 0));
        }

        void showPage(int index) {
            removeAllViews();
            if (index >= pages.size()) {
                parent.removeView(this);
                return;
            }
            page = pages.get(index);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (HighLight highLight : page.highLights) {
                if (highLight.relativeGuide == null) {
                    continue;
                }
                View tip = inflater.inflate(highLight.relativeGuide.layout, this, false);
                addView(tip);
                placeTip(tip, highLight);
            }
            if (page.layoutRes != 0) {
                View pageView = inflater.inflate(page.layoutRes, this, false);
                addView(pageView);
                for (int id : page.clickToDismissIds) {
                    View button = pageView.findViewById(id);
                    if (button != null) {
                        button.setOnClickListener(v -> showPage(index + 1));
                    }
                }
            }
            invalidate();
        }

        private RectF bounds(HighLight highLight) {
            int[] view = new int[2];
            int[] self = new int[2];
            highLight.view.getLocationInWindow(view);
            getLocationInWindow(self);
            float l = view[0] - self[0] - highLight.padding;
            float t = view[1] - self[1] - highLight.padding;
            return new RectF(l, t, l + highLight.view.getWidth() + 2 * highLight.padding,
                    t + highLight.view.getHeight() + 2 * highLight.padding);
        }

        private void placeTip(View tip, HighLight highLight) {
            RectF r = bounds(highLight);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            tip.measure(unspecified, unspecified);
            float x = r.left;
            float y = r.top;
            switch (highLight.relativeGuide.gravity) {
                case Gravity.LEFT:
                    x = r.left - tip.getMeasuredWidth();
                    break;
                case Gravity.RIGHT:
                    x = r.right;
                    break;
                case Gravity.TOP:
                    y = r.top - tip.getMeasuredHeight();
                    break;
                default:
                    y = r.bottom;
                    break;
            }
            tip.setX(Math.max(0, x));
            tip.setY(Math.max(0, y));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (page != null) {
                for (HighLight highLight : page.highLights) {
                    RectF r = bounds(highLight);
                    if (highLight.shape == HighLight.Shape.CIRCLE) {
                        path.addCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, Path.Direction.CW);
                    } else {
                        path.addRoundRect(r, highLight.round, highLight.round, Path.Direction.CW);
                    }
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}

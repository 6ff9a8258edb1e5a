/*
 * Base for the memo-entry fragments. It builds tappable text chips from a string array into a
 * FlexboxLayout and tracks which ones are selected. It also offers a six-choice alarm dialog whose
 * pick is stored as a millisecond offset. Subclasses call addSymptomViews during view setup and
 * read selectedSymptoms and alarmOffset in createModel. They may override setAlarmOffset to also
 * show the chosen label, calling super so the offset is still stored.
 */
package com.brirotro.zalnolia.app.memo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.baselibrary.base.DataBindBaseFragment;
import com.brirotro.zalnolia.R;

import app.core.base.util.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseContentMemo<V extends ViewDataBinding, M> extends DataBindBaseFragment<V> implements ContentMemoCreatFather.MemoModelProvider<M> {
    /**
     * Stays null until an alarm choice is made, and subclasses copy it into their model only when
     * it is non-null.
     */
    public Long alarmOffset;
    /**
     * Keyed by the chip view rather than its text, so each chip toggles on its own even if two
     * array entries share a string. A HashMap keeps no order, so the symptom list built from it
     * need not match the on-screen order.
     */
    public Map<View, String> selectedSymptoms = new HashMap<>();

    /**
     * A second tap on the same chip removes its entry and clears its selected state, which keeps
     * the map and the views in step.
     */
    private void toggleSymptom(TextView textView, String s, View v) {
        if (selectedSymptoms.containsKey(v)) {
            selectedSymptoms.remove(v);
            textView.setSelected(false);
        } else {
            selectedSymptoms.put(v, s);
            textView.setSelected(true);
        }
    }

    public void addSymptomViews(FlexboxLayout rootLayout, @ArrayRes int symptomArrayId) {
        int padding = DensityUtils.dp2px(getContext(), 5f);
        float textSize = getResources().getDimension(R.dimen.text_title2);
        // Each chip is inserted just before the last child. With one existing child, the first
        // chip goes in at index 0 and the next at index 1, so chips keep array order and the
        // original child stays last. On an empty layout the index is -1, which addView treats as
        // append.
        for (String s : getResources().getStringArray(symptomArrayId)) {
            TextView textView = new TextView(getContext());
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(s);
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX; a scaled unit
            // would scale the value a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(getResources().getColorStateList(R.color.selector_memo_creat_txt_color));
            textView.setBackgroundResource(R.drawable.selector_memo_creat_txt_background);
            textView.setOnClickListener(v -> {
                toggleSymptom(textView, s, v);
            });
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding, padding, padding);
            // Insert before the last child of the layout
            rootLayout.addView(textView,rootLayout.getChildCount()-1, params);
        }

    }


    /**
     * Overrides must call super, as the annotation requires, or alarmOffset is never set. This
     * base version ignores content.
     */
    @CallSuper
    public void setAlarmOffset(CharSequence content, Long alarmTimeOffset) {
        alarmOffset = alarmTimeOffset;
    }

    public void showAlarmDialog() {
        CharSequence[] items = getResources().getTextArray(R.array.alarm_item);
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    // Each branch passes the tapped label, formatted into memo_view_alarm,
                    // together with its offset. An index above 5 matches no branch and leaves
                    // alarmOffset as it was, and so does dismissing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Offsets in milliseconds: 5 min, 10 min, 30 min, 1 h, 2 h, 5 h
                        if (which == 0) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 300000L);
                        } else if (which == 1) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 600000L);
                        } else if (which == 2) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 1800000L);
                        } else if (which == 3) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 3600000L);
                        } else if (which == 4) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 7200000L);
                        } else if (which == 5) {
                            setAlarmOffset(getString(R.string.memo_view_alarm, items[which])
                                    , 18000000L);
                        }
                    }
                })
                .show();
    }

    @Override
    public void initArguments(@NonNull Bundle arguments) {

    }


}

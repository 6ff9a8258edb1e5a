/*
 * Shared base for the memo-entry pages. It builds tappable chips from a string-array resource,
 * tracks which chips are selected, and shows a reminder picker whose choice is kept in
 * reminderOffset. Subclasses add chips once their views exist, wire their alarm row to
 * showAlarmPicker, and override onAlarmSelected to display the label. When the submitter asks for
 * a model, they read selectedSymptoms and reminderOffset.
 */
package com.brirotro.zalnolia.app.memo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.brirotro.zalnolia.R;

import util.DensityUtil;
import ui.base.DataBindingFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * V is the binding type and M the model each page hands back through MemoSubmitter.
 */
public abstract class BaseMemoCreatFragment<V extends ViewDataBinding, M> extends DataBindingFragment<V> implements ContentMemoCreatFather.MemoSubmitter<M>
{

    /**
     * Stays null until a reminder row is picked, so subclasses copy it only when non-null; each
     * later pick overwrites it.
     */
    protected Long reminderOffset;
    /**
     * Keyed by chip view rather than text, so two chips with equal text are tracked separately;
     * being a HashMap, its values need not follow on-screen order.
     */
    protected Map<View, String> selectedSymptoms = new HashMap<>();

    /**
     * First tap adds the chip and selects it, second tap removes and deselects it; the selected
     * state is what the selector color and background resources react to.
     */
    private void toggleSymptom(TextView textView, String symptom, View tag)
    {
        boolean selected = true;
        if (selectedSymptoms.containsKey(tag))
        {
            selectedSymptoms.remove(tag);
            selected = false;
        } else
        {
            selectedSymptoms.put(tag, symptom);
        }
        textView.setSelected(selected);
    }

    @Override
    public void handleArguments(Bundle savedInstanceState)
    {

    }

    protected void addSymptomChips(FlexboxLayout flexboxLayout, int symptomRes)
    {
        int dpd5 = DensityUtil.dpToPx(getContext(), 5.0F);
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX below so the size is not
        // scaled a second time.
        float textsize = getResources().getDimension(R.dimen.text_title2);
        String[] symptoms = getResources().getStringArray(symptomRes);
        // Each chip goes just before the layout's last child, so for chips A then B the layout
        // ends A, B, original last child.
        for (String symptom : symptoms)
        {
            TextView textView = new TextView(getContext());
            textView.setPadding(dpd5, dpd5, dpd5, dpd5);
            textView.setText(symptom);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            textView.setTextColor(getResources().getColorStateList(R.color.selector_memo_creat_txt_color));
            textView.setBackgroundResource(R.drawable.selector_memo_creat_txt_background);
            // The listener receives the clicked view, which is this TextView, so the chip itself
            // becomes the selection key.
            textView.setOnClickListener((v) -> toggleSymptom(textView, symptom, v));
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dpd5, dpd5, dpd5, dpd5);
            // insert before the last child of the layout
            flexboxLayout.addView(textView, flexboxLayout.getChildCount() - 1, layoutParams);
        }
    }

    /**
     * The base version only stores the offset; the label is left for subclasses to show.
     */
    protected void onAlarmSelected(CharSequence item, Long timeOffset)
    {
        this.reminderOffset = timeOffset;
    }

    protected void showAlarmPicker()
    {
        // Only positions 0 through 5 get an offset below; tapping any further row in
        // R.array.alarm_item leaves reminderOffset unchanged.
        final CharSequence[] items = getResources().getTextArray(R.array.alarm_item);
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Each row's text is wrapped by R.string.memo_view_alarm into the label passed on,
                // paired with its own fixed offset, the values rising with position.
                if (which == 0)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 300000L);
                } else if (which == 1)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 600000L);
                } else if (which == 2)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 1800000L);
                } else if (which == 3)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 3600000L);
                } else if (which == 4)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 7200000L);
                } else if (which == 5)
                {
                    onAlarmSelected(getString(R.string.memo_view_alarm, items[which]), 18000000L);
                }
            }
        }).show();
    }


}

/*
 * Memo fragment that uses R.array.symptoms4 chips, free text and an alarm row opened from llAlarm.
 * The chosen alarm label is echoed in tvDate. createModel returns a MemoMedicationModel with the
 * selected symptoms, the trimmed text and, when one was chosen, the offset. With no chip and blank
 * text it shows a toast and returns null.
 */
package com.brirotro.zalnolia.app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat4Binding;
import com.brirotro.zalnolia.model.MemoMedicationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentMemo4 extends BaseContentMemo<ContentMemoCreat4Binding, MemoMedicationModel> {

    public static ContentMemo4 newInstance() {
        Bundle args = new Bundle();
        ContentMemo4 fragment = new ContentMemo4();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initBindingViews() {
        addSymptomViews(binding.fbl, R.array.symptoms4);
    }

    @Override
    public void setAlarmOffset(CharSequence content, Long alarmTimeOffset) {
        // super must run so alarmOffset is stored before the label is shown.
        super.setAlarmOffset(content,alarmTimeOffset);
        binding.tvDate.setText(content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat4;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initArguments(@NonNull Bundle arguments) {

    }

    @Override
    public MemoMedicationModel createModel() {

        String letters = binding.etContent.getText().toString().trim();

        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(letters)) {
            showToast(R.string.memo_creat_error_empty);
            return null;
        }
        MemoMedicationModel model = new MemoMedicationModel();
        // An empty selection leaves symptoms unset rather than setting an empty list, and other
        // may be "".
        if (selectedSymptoms.size() > 0) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<View, String> entry : selectedSymptoms.entrySet()) {
                list.add(entry.getValue());
            }
            model.setSymptoms(list);
        }
        model.setOther(letters);
        // alarmOffset is null until a dialog choice is made, in which case the model keeps its
        // default offset.
        if (alarmOffset != null) {
            model.setOffset(alarmOffset);
        }
        return model;
    }

    @Override
    public void initListeners() {
        binding.llAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarmDialog();
            }
        });
    }
}

/*
 * Memo fragment with text and an alarm row but no chips, since initBindingViews adds none.
 * createModel needs non-blank trimmed text and otherwise shows a toast and returns null. It builds
 * a MemoMedicationModel holding the text and, when set, the alarm offset.
 */
package com.brirotro.zalnolia.app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat5Binding;
import com.brirotro.zalnolia.model.MemoMedicationModel;

public class ContentMemo5 extends BaseContentMemo<ContentMemoCreat5Binding, MemoMedicationModel> {

    public static ContentMemo5 newInstance() {
        Bundle args = new Bundle();
        ContentMemo5 fragment = new ContentMemo5();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initBindingViews() {

    }


    @Override
    public void setAlarmOffset(CharSequence content, Long alarmTimeOffset) {
        super.setAlarmOffset(content,alarmTimeOffset);
        // super stores the offset, and tvDate then shows the chosen label.
        binding.tvDate.setText(content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat5;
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

        // selectedSymptoms stays empty here, so only the text is checked and the model never gets
        // symptoms.
        if (TextUtils.isEmpty(letters)) {
            showToast(R.string.memo_creat_error_empty);
            return null;
        }
        MemoMedicationModel model = new MemoMedicationModel();

        model.setOther(letters);
        // Skipped while no alarm has been chosen.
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

/*
 * Symptom memo fragment: chips come from R.array.symptoms1, and createModel turns the selected
 * chips and the trimmed text into a MemoSymptomsModel. When both are empty it shows a toast and
 * returns null instead.
 */
package com.brirotro.zalnolia.app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat1Binding;
import com.brirotro.zalnolia.model.MemoSymptomsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentMemo1 extends BaseContentMemo<ContentMemoCreat1Binding, MemoSymptomsModel> {

    public static ContentMemo1 newInstance() {
        Bundle args = new Bundle();
        ContentMemo1 fragment = new ContentMemo1();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initListeners() {

    }

    @Override
    public void initBindingViews() {
        addSymptomViews(binding.fbl, R.array.symptoms1);
    }


    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat1;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initArguments(@NonNull Bundle arguments) {

    }

    @Override
    public MemoSymptomsModel createModel() {
        String letters = binding.etContent.getText().toString().trim();

        // The text is trimmed first, so input made only of spaces counts as empty, while a single
        // selected chip is enough to pass.
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(letters)) {
            showToast(R.string.memo_creat_error_empty);
            return null;
        } else {
            MemoSymptomsModel model = new MemoSymptomsModel();
            // Symptoms are set only when at least one chip is selected, leaving the model's own
            // default otherwise. The other field is always set, possibly to "". For example, one
            // chip with blank text yields one symptom and other "".
            if (selectedSymptoms.size() > 0) {
                List<String> list = new ArrayList<>();
                for (Map.Entry<View, String> entry : selectedSymptoms.entrySet()) {
                    list.add(entry.getValue());
                }
                model.setSymptoms(list);
            }
            model.setOther(letters);
            return model;
        }

    }

}

/*
 * Collects selected medication chips and typed text into a MemoMedicationModel for the enclosing
 * submitter. The base class supplies the chip building, the selection map and the reminder picker.
 * This page adds the chips from its own array once views exist and shows the picked reminder label
 * in tvDate. It builds the model on demand in get().
 */
package com.brirotro.zalnolia.app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat3Binding;
import com.brirotro.zalnolia.model.MemoMedicationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Memo page for picking medications from R.array.symptoms3 plus free text, with an optional reminder.
 */
public class MemoCreatMedicationFragment extends BaseMemoCreatFragment<ContentMemoCreat3Binding, MemoMedicationModel>
{
    public static MemoCreatMedicationFragment newInstance()
    {
        Bundle args = new Bundle();
        MemoCreatMedicationFragment fragment = new MemoCreatMedicationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAlarmSelected(CharSequence item, Long timeOffset)
    {
        super.onAlarmSelected(item, timeOffset);
        binding.tvDate.setText(item);
    }

    /**
     * Fails with a toast and null only if both inputs are empty, so one chip or some non-blank
     * text is enough. For example, one chip and blank text yields a model with a one-item list and
     * empty other.
     */
    @Override
    public MemoMedicationModel get()
    {
        String other = binding.etContent.getText().toString().trim();
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(other))
        {
            showToastRes(R.string.memo_creat_error_empty);
            return null;
        }
        MemoMedicationModel medicationModel = new MemoMedicationModel();
        if (selectedSymptoms.size() > 0)
        {
            List<String> medications = new ArrayList<>();
            // Only the chip texts are copied; the map keeps its entries, so calling get() again
            // returns the same selection.
            for (Map.Entry<View, String> next : selectedSymptoms.entrySet())
            {
                medications.add(next.getValue());
            }
            medicationModel.setSymptoms(medications);
        }
        medicationModel.setOther(other);
        if (reminderOffset != null)
        {
            medicationModel.setOffset(reminderOffset);
        }
        return medicationModel;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.content_memo_creat3;
    }

    @Override
    public void handleArguments(Bundle savedInstanceState)
    {

    }

    @Override
    public void initData()
    {

    }

    @Override
    public void initListeners()
    {
        binding.llAlarm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAlarmPicker();
            }
        });
    }

    @Override
    public void onInitViews()
    {
        addSymptomChips(binding.fbl, R.array.symptoms3);
    }
}

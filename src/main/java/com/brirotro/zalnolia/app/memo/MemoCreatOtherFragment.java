/*
 * Free-text-only memo page. It adds no chips, so the shared selection stays empty. get() builds a
 * MemoMedicationModel from the trimmed text plus any reminder offset picked through the base class
 * dialog, whose label is shown in tvDate.
 */
package com.brirotro.zalnolia.app.memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoCreat5Binding;
import com.brirotro.zalnolia.model.MemoMedicationModel;

public class MemoCreatOtherFragment extends BaseMemoCreatFragment<ContentMemoCreat5Binding, MemoMedicationModel>
{
    public static MemoCreatOtherFragment newInstance()
    {
        Bundle args = new Bundle();
        MemoCreatOtherFragment fragment = new MemoCreatOtherFragment();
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
     * Unlike the chip pages, empty trimmed text alone makes this return null after the toast; text
     * of only spaces counts as empty because of the trim.
     */
    @Override
    public MemoMedicationModel get()
    {
        String other = binding.etContent.getText().toString().trim();
        if (TextUtils.isEmpty(other))
        {
            showToastRes(R.string.memo_creat_error_empty);
            return null;
        }
        // No symptoms are set, so the model carries only other and, if picked, the offset.
        MemoMedicationModel medicationModel = new MemoMedicationModel();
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
        return R.layout.content_memo_creat5;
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

    }
}

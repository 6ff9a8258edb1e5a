/*
 * Builds the symptoms page of memo creation: chips from the symptoms1 array plus a free-text
 * field, which get() reads into a MemoSymptomsModel. It is the text-only counterpart of
 * MemoHospitalFragment, with no hospital, doctor or photo fields.
 */
package memo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.memo.BaseMemoCreatFragment;
import com.brirotro.zalnolia.databinding.ContentMemoCreat1Binding;
import com.brirotro.zalnolia.model.MemoSymptomsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemoSymptomsFragment extends BaseMemoCreatFragment<ContentMemoCreat1Binding, MemoSymptomsModel> {

    public static MemoSymptomsFragment newInstance() {
        Bundle args = new Bundle();
        MemoSymptomsFragment fragment = new MemoSymptomsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_creat1;
    }

    @Override
    public MemoSymptomsModel get() {
        String content = binding.etContent.getText().toString().trim();
        // Returns null with a toast when no chip is selected and the trimmed text is empty; either
        // one alone is enough.
        if (selectedSymptoms.size() <= 0 && TextUtils.isEmpty(content)) {
            showToastRes(R.string.memo_creat_error_empty);
            return null;
        }
        MemoSymptomsModel model = new MemoSymptomsModel();
        // Symptoms are set only when at least one chip is chosen, and only the map's string values
        // are kept, not the chip views used as keys.
        if (selectedSymptoms.size() > 0) {
            List<String> symptoms = new ArrayList<>();
            for (Map.Entry<View, String> entry : selectedSymptoms.entrySet()) {
                symptoms.add(entry.getValue());
            }
            model.setSymptoms(symptoms);
        }
        model.setOther(content);
        return model;
    }

    @Override
    public void handleArguments(Bundle args) {

    }

    @Override
    public void onInitViews() {
        addSymptomChips(binding.fbl, R.array.symptoms1);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }
}

/*
 * Displays a saved memo read-only. createIntent puts the serializable MemoModel in the "memo"
 * extra, and handleExtras reads it back. initData sets up a four-column photo grid and its
 * adapter, which loadData needs for hospital memos. loadData sets the title, name, date and
 * temperature, chooses the header text by memo type and builds the symptoms line. Hospital memos
 * also show the hospital, the doctor and their photos, and tapping a photo opens PhotoViewActivity
 * for its URI.
 */
package com.brirotro.zalnolia.app.memo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoViewBinding;
import com.brirotro.zalnolia.model.MemoHospitalModel;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;

import ui.base.DataBindingActivity;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import manager.AppManager;
import memo.PhotoItem;
import app.session.AccountSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContentMemoView extends DataBindingActivity<ContentMemoViewBinding>
        implements FlexibleAdapter.OnItemClickListener {

    /**
     * Read from the "memo" extra; it must be set before loadData, which dereferences it without a
     * check.
     */
    private MemoModel memo;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Uses the default locale, with second precision.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    public static Intent createIntent(Context context, MemoModel memo) {

        Intent i = new Intent(context, ContentMemoView.class);
        i.putExtra("memo", memo);
        return i;
    }

    @Override
    public void loadData() {

        toolbar.setTitle(memo.formatType(this));

        // Hospital, doctor, photo label and photo grid are shown only for hospital memos.
        if (memo.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
            binding.tvHospital.setVisibility(View.VISIBLE);
            binding.tvDoctor.setVisibility(View.VISIBLE);
            binding.tvPhoto.setVisibility(View.VISIBLE);
            binding.rv.setVisibility(View.VISIBLE);
        } else {
            binding.tvHospital.setVisibility(View.GONE);
            binding.tvDoctor.setVisibility(View.GONE);
            binding.tvPhoto.setVisibility(View.GONE);
            binding.rv.setVisibility(View.GONE);
        }
        binding.tvName.setText(getString(R.string.memo_view_name, memo.getProfileName()));
        binding.tvDate.setText(getString(R.string.memo_view_date, DATE_FORMAT.format(memo.getCreateTime())));

        // A memo saved without a device reading has a null temperature and shows "--".
        if (memo.getTemperature() == null) {
            binding.tvTemperature.setText(getString(R.string.memo_view_temperature, "--"));
        } else {
            binding.tvTemperature.setText(getString(R.string.memo_view_temperature,
                    AccountSession.formatTemperature(this, memo.getTemperature())));
        }

        MemoSymptomsModel symptomsModel;
        StringBuilder strSymptoms;
        // Symptoms are joined with ';', and the other text follows after one more ';' only when
        // the list is non-empty; [a, b] with "c" gives "a;b;c", and an empty list with "c" gives
        // "c".
        if (memo.getType() == MemoModel.MEMO_TYPE_SYMPTOMS) {
            symptomsModel = memo.getMemoSymptomsModel();
            binding.tvText.setText(R.string.memo_view_text1);
            strSymptoms = new StringBuilder();
            if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                strSymptoms.append(TextUtils.join(";", symptomsModel.getSymptoms()));
            }
            if (!TextUtils.isEmpty(symptomsModel.getOther())) {
                if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                    strSymptoms.append(";");
                }
                strSymptoms.append(symptomsModel.getOther());
            }

        } else if (memo.getType() == MemoModel.MEMO_TYPE_HOSPITAL) {
            // The hospital branch sets tvSymptoms itself and returns early, because it also fills
            // the photo grid.
            MemoHospitalModel model = memo.getMemoHospitalModel();
            binding.tvText.setText(R.string.memo_view_text2);
            strSymptoms = new StringBuilder();
            if (model.getSymptoms() != null && model.getSymptoms().size() > 0) {
                strSymptoms.append(TextUtils.join(";", model.getSymptoms()));
            }
            if (!TextUtils.isEmpty(model.getOther())) {
                if (model.getSymptoms() != null && model.getSymptoms().size() > 0) {
                    strSymptoms.append(";");
                }
                strSymptoms.append(model.getOther());
            }

            binding.tvSymptoms.setText(strSymptoms.toString());
            binding.tvHospital.setText(getString(R.string.memo_view_hospital, model.getHospital()));
            binding.tvDoctor.setText(getString(R.string.memo_view_doctor, model.getDoctor()));

            // Images are stored as a ';'-separated list of URIs
            String[] photos = TextUtils.split(model.getImages(), ";");
            if (photos != null) {
                for (String photo : photos) {
                    // Skips empty pieces, such as the one a trailing ';' leaves.
                    if (!TextUtils.isEmpty(photo)) {
                        Uri uri = Uri.parse(photo);
                        // Items go into the adapter created in initData, so initData must have run
                        // before loadData.
                        adapter.addItem(new PhotoItem(uri, false));
                    }
                }
            }
            return;

        } else if (memo.getType() == MemoModel.MEMO_TYPE_MEDICATION) {
            // Medication, cooling and custom memos all read the same MemoMedicationModel, which is
            // a MemoSymptomsModel, so they differ only in header text.
            symptomsModel = memo.getMemoMedicationModel();
            binding.tvText.setText(R.string.memo_view_text3);
            strSymptoms = new StringBuilder();
            if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                strSymptoms.append(TextUtils.join(";", symptomsModel.getSymptoms()));
            }
            if (!TextUtils.isEmpty(symptomsModel.getOther())) {
                if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                    strSymptoms.append(";");
                }
                strSymptoms.append(symptomsModel.getOther());
            }

        } else if (memo.getType() == MemoModel.MEMO_TYPE_PHYSICAL_COOLING) {
            symptomsModel = memo.getMemoMedicationModel();
            binding.tvText.setText(R.string.memo_view_text4);
            strSymptoms = new StringBuilder();
            if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                strSymptoms.append(TextUtils.join(";", symptomsModel.getSymptoms()));
            }
            if (!TextUtils.isEmpty(symptomsModel.getOther())) {
                if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                    strSymptoms.append(";");
                }
                strSymptoms.append(symptomsModel.getOther());
            }

        } else if (memo.getType() == MemoModel.MEMO_TYPE_CUSTOM) {
            symptomsModel = memo.getMemoMedicationModel();
            binding.tvText.setText(R.string.memo_view_text5);
            strSymptoms = new StringBuilder();
            if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                strSymptoms.append(TextUtils.join(";", symptomsModel.getSymptoms()));
            }
            if (!TextUtils.isEmpty(symptomsModel.getOther())) {
                if (symptomsModel.getSymptoms() != null && symptomsModel.getSymptoms().size() > 0) {
                    strSymptoms.append(";");
                }
                strSymptoms.append(symptomsModel.getOther());
            }

        } else {
            // Unknown types return here and leave tvSymptoms untouched.
            return;
        }
        binding.tvSymptoms.setText(strSymptoms.toString());
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

        // Four photo thumbnails per row.
        binding.rv.setLayoutManager(new SmoothScrollGridLayoutManager(this, 4));
        binding.rv.setHasFixedSize(true);

        FlexibleItemDecoration divider = new FlexibleItemDecoration(this)
                .withDivider(R.drawable.divider);
        binding.rv.addItemDecoration(divider);
        binding.rv.setItemAnimator(new DefaultItemAnimator());

        // Passing this makes onItemClick receive taps on grid items.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_memo_view;
    }

    @Override
    public void handleExtras(Bundle bundle) {

        // Null when the extra is absent.
        memo = (MemoModel)bundle.getSerializable("memo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Only PhotoItems are ever added to the adapter, so this cast holds.
        PhotoItem item = (PhotoItem)adapter.getItem(position);
        startActivity(PhotoViewActivity.createIntentFromUri(this, item.getUri()));
        return false;
    }
}

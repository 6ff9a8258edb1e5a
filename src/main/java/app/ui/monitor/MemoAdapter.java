/*
 * Binds one memo to a row for FlexibleAdapter, showing its creation time and a summary chosen by
 * memo type 1 to 5. Each type builds the same text: symptoms joined with ";", then the "other"
 * text. Type 1 reads the symptoms model and type 2 the hospital model. Types 3, 4 and 5 all read
 * the medication model. Type 2 also fills in hospital and doctor names, and type 3 may add a
 * duration. The nested view holder keeps the data binding for the row layout.
 */
package app.ui.monitor;

import androidx.databinding.DataBindingUtil;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;


import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemMornitorMemoBinding;
import com.brirotro.zalnolia.model.MemoHospitalModel;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;

import util.temperature.TemperatureUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MemoAdapter extends AbstractFlexibleItem<MemoAdapter.MemoViewHolder> {

    /**
     * Formats only the time of day on a 24-hour clock with seconds, e.g. 14:05:09. The date is
     * dropped, and the default locale and time zone apply.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    private MemoModel memo;

    public MemoAdapter(MemoModel memoModel) {
        this.memo = memoModel;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_mornitor_memo;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MemoViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();

        // The creation time goes to DateFormat.format(Object), which treats a Number as epoch
        // milliseconds.
        holder.binding.tvTime.setText(TIME_FORMAT.format(memo.getCreateTime()));
        // getType() is a boxed Integer, so a null type throws NullPointerException here. A type
        // outside 1 to 5 leaves tvValue unchanged.
        if (memo.getType().intValue() == 1) {
            MemoSymptomsModel model = memo.getMemoSymptomsModel();

            List<String> symptoms = model.getSymptoms();
            String other = model.getOther();

            StringBuilder sb = new StringBuilder();
            // With symptoms ["fever","cough"] and other "rash", the text becomes
            // "fever;cough;rash". With an empty list it is just "rash", and with both empty it is
            // "".
            if (symptoms != null && symptoms.size() > 0) {
                sb.append(TextUtils.join(";", symptoms));
            }

            if (!TextUtils.isEmpty(other)) {
                // The separator is added only when the list already wrote text, so the result
                // never starts with ";".
                if (symptoms != null && symptoms.size() > 0) {
                    sb.append(";");
                }
                sb.append(other);
            }

            holder.binding.tvValue.setText(context.getString(R.string.temperature_report_text1, sb.toString()));
        } else if (memo.getType().intValue() == 2) {
            // go to hospital

            MemoHospitalModel model = memo.getMemoHospitalModel();
            // sym
            List<String> symptoms = model.getSymptoms();
            String other = model.getOther();
            StringBuilder sym = new StringBuilder();
            if (symptoms != null && symptoms.size() > 0) {
                sym.append(TextUtils.join(";", symptoms));
            }
            if (!TextUtils.isEmpty(other)) {
                if (symptoms != null && symptoms.size() > 0) {
                    sym.append(";");
                }
                sym.append(other);
            }

            // hos
            String hos = model.getHospital();
            // An empty or null hospital and an empty or null doctor both fall back to the same
            // string resource.
            if (TextUtils.isEmpty(hos)) {
                hos = context.getString(R.string.temperature_report_text3_someone);
            }

            // doc
            String doc = model.getDoctor();
            if (TextUtils.isEmpty(doc)) {
                doc = context.getString(R.string.temperature_report_text3_someone);
            }
            holder.binding.tvValue.setText(
                context.getString(R.string.temperature_report_text3, hos, doc, sym.toString()));
        } else if (memo.getType().intValue() == 3) {
            // medication

            MemoSymptomsModel model = memo.getMemoMedicationModel();

            List<String> symptoms = model.getSymptoms();
            String other = model.getOther();

            StringBuilder sb = new StringBuilder();
            if (symptoms != null && symptoms.size() > 0) {
                sb.append(TextUtils.join(";", symptoms));
            }

            if (!TextUtils.isEmpty(other)) {
                if (symptoms != null && symptoms.size() > 0) {
                    sb.append(";");
                }
                sb.append(other);
            }

            // Without a next time, the text4 string is shown with no duration. Otherwise text4_2
            // also gets the formatted gap.
            Long nextNomalTime = memo.getNextNomalTime();
            if (nextNomalTime == null) {
                holder.binding.tvValue
                    .setText(context.getString(R.string.temperature_report_text4, sb.toString()));
            } else {
                // The gap is next time minus creation time, e.g. 3,601,000 − 1,000 = 3,600,000. It
                // is negative if the next time is before creation.
                long dueTime = nextNomalTime - memo.getCreateTime();
                String durationStr = TemperatureUtils.formatDuration(context, dueTime);
                holder.binding.tvValue
                    .setText(context.getString(R.string.temperature_report_text4_2, sb.toString(), durationStr));
            }

        } else if (memo.getType().intValue() == 4) {
            // Type 4 reads the medication model, not the symptoms model, and wraps the joined text
            // in text2.
            MemoSymptomsModel model = memo.getMemoMedicationModel();

            List<String> symptoms = model.getSymptoms();
            String other = model.getOther();

            StringBuilder sb = new StringBuilder();
            if (symptoms != null && symptoms.size() > 0) {
                sb.append(TextUtils.join(";", symptoms));
            }

            if (!TextUtils.isEmpty(other)) {
                if (symptoms != null && symptoms.size() > 0) {
                    sb.append(";");
                }
                sb.append(other);
            }

            holder.binding.tvValue.setText(context.getString(R.string.temperature_report_text2, sb.toString()));
        } else if (memo.getType().intValue() == 5) {
            // Type 5 shows the joined medication text on its own, with no string resource around
            // it.
            MemoSymptomsModel model = memo.getMemoMedicationModel();

            List<String> symptoms = model.getSymptoms();
            String other = model.getOther();

            StringBuilder sb = new StringBuilder();
            if (symptoms != null && symptoms.size() > 0) {
                sb.append(TextUtils.join(";", symptoms));
            }

            if (!TextUtils.isEmpty(other)) {
                if (symptoms != null && symptoms.size() > 0) {
                    sb.append(";");
                }
                sb.append(other);
            }

            holder.binding.tvValue.setText(sb.toString());
        }
    }

    @Override
    public MemoViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MemoViewHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        // Always false, so this item compares unequal to every object, itself included.
        return false;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to the item that created
     * it. DataBindingUtil.bind attaches the generated binding to the inflated row.
     */
    class MemoViewHolder extends FlexibleViewHolder {
        private ItemMornitorMemoBinding binding;

        public MemoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemMornitorMemoBinding) DataBindingUtil.bind(view);
        }
    }
}

/*
 * Renders one memo as a row in a FlexibleAdapter list. bindViewHolder fills in the date, the
 * avatar, the profile name and the type title. It also sets a temperature line whose value part is
 * red, a remark built from the memo's symptom list and free text, and a checkbox that is shown
 * only when the adapter is in mode 2. The view holder binds the layout once and sends row clicks,
 * long clicks and delete-view clicks to the adapter's listeners. It keeps the checkbox and the
 * adapter's selection in step in both directions. Taps are ignored while the row is swiped open or
 * partly dragged.
 */
package memo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import com.daimajia.swipe.SwipeLayout;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentMemoListItemBinding;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.MemoSymptomsModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.RequestManagerFactory;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;

import java.text.SimpleDateFormat;
import java.util.List;

import app.session.AccountSession;
import app.session.ProfileManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class MemoListItem extends AbstractFlexibleItem<MemoListItem.MemoViewHolder> {

    private MemoModel memo;
    /**
     * Shared by every item, and it formats using the device's default locale and time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MemoListItem(MemoModel memo) {
        this.memo = memo;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.content_memo_list_item;
    }

    @Override
    public boolean equals(Object o) {
        // Uses identity only, so two items that wrap the same memo count as different rows.
        return this == o;
    }

    @Override
    public MemoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MemoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MemoViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // A null create time clears the text so that a recycled view does not keep the date of the
        // previous row.
        if (memo.getCreateTime() != null) {
            holder.binding.tvDate.setText(dateFormat.format(memo.getCreateTime()));
        } else {
            holder.binding.tvDate.setText("");
        }

        //get profile
        ProfileManager profileManager = ProfileManager.getInstance(context);
        Profile profile = profileManager.getProfile(memo.getProfileId());
        // When no profile matches the memo's profile id, the default avatar is shown.
        if (profile != null) {
            ImageRequestBuilder<Drawable> image;
            // The photo is fetched from the profile's head URL only when the photo sync time is
            // set and positive. The request carries the session token in an Authorization header
            // and uses the default avatar as both placeholder and error image.
            if (profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0) {
                GlideUrl url = new GlideUrl(profile.getHeadUrl(),
                        new LazyHeaders.Builder()
                                .addHeader("Authorization", AccountSession.getToken())
                                .build());
                image = RequestManagerFactory.withView(holder.itemView).loadObject(url)
                        .placeholderRes(R.mipmap.ic_avatar_default)
                        .errorResource(R.mipmap.ic_avatar_default);
            } else {
                image = RequestManagerFactory.withView(holder.itemView)
                        .loadResource(R.mipmap.ic_avatar_default);
            }
            // The dontAnimate choice applies to both the URL branch and the default-image branch.
            image.dontAnimateRequest().into(holder.binding.ivHead);
        } else {
            RequestManagerFactory.withView(holder.itemView)
                    .loadResource(R.mipmap.ic_avatar_default)
                    .dontAnimateRequest().into(holder.binding.ivHead);
        }

        holder.binding.tvName.setText(memo.getProfileName());

        holder.binding.tvTitle.setText(memo.formatType(context));

        String temperatureString;
        if (memo.getTemperature() == null) {
            // With no temperature, the string resource is filled with "--" in place of a formatted
            // value.
            temperatureString = context.getString(R.string.memo_list_temperature, "--");
        } else {
            temperatureString = context.getString(R.string.memo_list_temperature,
                    AccountSession.formatTemperature(context, memo.getTemperature()));
        }

        // The red span starts just after the first ASCII colon, or after a full-width colon if
        // there is none. For example, "Temp: 37.2" gives index 4, the span starts at 5, and "
        // 37.2" turns red. With neither colon, -1 becomes 0 and the whole string is red.
        int startIndex = temperatureString.indexOf(":");
        if (startIndex < 0) {
            startIndex = temperatureString.indexOf("：");
        }
        startIndex += 1;

        SpannableString spannableString = new SpannableString(temperatureString);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, temperatureString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.binding.tvTemperature.setText(spannableString);

        List<String> symptomList = null;
        String other = null;
        MemoSymptomsModel symptomsModel = null;
        // Type 1 reads the symptoms model, type 2 the hospital model, and types 3 to 5 the
        // medication model. Any other type leaves symptomsModel null, so the remark comes out
        // empty.
        switch (memo.getType()) {
            case 1:
                symptomsModel = memo.getMemoSymptomsModel();
                break;
            case 2:
                symptomsModel = memo.getMemoHospitalModel();
                break;

            case 3:
            case 4:
            case 5:
                symptomsModel = memo.getMemoMedicationModel();
                break;
        }

        if (symptomsModel != null) {
            symptomList = symptomsModel.getSymptoms();
            other = symptomsModel.getOther();
        }

        // A type outside 1 to 5 sets no title, so the view keeps whatever text it already showed.
        switch (memo.getType()) {
            case 1:
                holder.binding.tvRemarkTitle.setText(R.string.memo_list_text1);
                break;
            case 2:
                holder.binding.tvRemarkTitle.setText(R.string.memo_list_text2);
                break;
            case 3:
                holder.binding.tvRemarkTitle.setText(R.string.memo_list_text3);
                break;
            case 4:
                holder.binding.tvRemarkTitle.setText(R.string.memo_list_text4);
                break;
            case 5:
                holder.binding.tvRemarkTitle.setText(R.string.memo_list_text5);
                break;
        }

        // Example: symptoms [a, b] with other "c" give "a;b;c". An empty list with "c" gives "c",
        // a list alone gives "a;b", and neither gives "".
        StringBuilder builder = new StringBuilder();
        if (symptomList != null && symptomList.size() > 0) {
            builder.append(TextUtils.join(";", symptomList));
        }

        if (!TextUtils.isEmpty(other)) {
            if (symptomList != null && symptomList.size() > 0) {
                builder.append(";");
            }

            builder.append(other);
        }

        holder.binding.tvRemark.setText(builder.toString());

        // multi-selection mode
        if (adapter.getMode() == 2) {
            holder.binding.cb.setVisibility(View.VISIBLE);
            // setChecked fires the checkbox listener when the value changes, which calls
            // addSelection or removeSelection.
            holder.binding.cb.setChecked(adapter.isSelected(position));
        } else {
            // Hidden outside mode 2, and the checked state is left as it was.
            holder.binding.cb.setVisibility(View.GONE);
        }
    }

    /**
     * Lets callers reach the wrapped memo, for example from a click position.
     */
    public MemoModel getMemo() {
        return memo;
    }

    /**
     * Listeners are attached once per holder. Each reports the holder position from getFlexibleAdapterPosition().
     */
    class MemoViewHolder extends FlexibleViewHolder {

        /**
         * Bound once per holder and reused on every bind.
         */
        private ContentMemoListItemBinding binding;

        public MemoViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            binding = (ContentMemoListItemBinding) DataBindingUtil.bind(view);

            binding.swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the row is swiped open or mid-drag, a tap reports nothing.
                    if (binding.swipe.getOpenStatus() == SwipeLayout.Status.Open
                            || binding.swipe.getOpenStatus() == SwipeLayout.Status.Middle) {
                        return;
                    }

                    // Row clicks pass the clicked view, so the listener can tell them apart from
                    // delete clicks, which arrive with the delete view.
                    mAdapter.mItemClickListener.onItemClick(v, getFlexibleAdapterPosition());
                }
            });

            binding.swipe.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (binding.swipe.getOpenStatus() == SwipeLayout.Status.Open
                            || binding.swipe.getOpenStatus() == SwipeLayout.Status.Middle) {
                        return false;
                    }

                    mAdapter.mItemLongClickListener.onItemLongClick(getFlexibleAdapterPosition());
                    // Returns false on both paths.
                    return false;
                }
            });

            // The delete view is registered for the Left drag edge and shown in PullOut mode.
            binding.swipe.setLeftSwipeEnabled(false);
            binding.swipe.setShowMode(SwipeLayout.ShowMode.PullOut);
            binding.swipe.addDrag(SwipeLayout.DragEdge.Left, binding.tvDelete);
            binding.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete view reports through the same item click listener as the row,
                    // with itself as the view argument.
                    mAdapter.mItemClickListener.onItemClick(v, getFlexibleAdapterPosition());
                }
            });

            // Every checked change, including programmatic ones from bindViewHolder and toggleActivation,
            // is forwarded to the adapter.
            binding.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The position is read at the moment of the change, so it follows the
                        // holder's current adapter position.
                        mAdapter.addSelection(getFlexibleAdapterPosition());
                    } else {
                        mAdapter.removeSelection(getFlexibleAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void toggleActivation() {
            // The superclass runs first, and then the checkbox is brought into line with the
            // adapter's selection.
            super.toggleActivation();

            // Reloads the checked state from the adapter. This runs the listener above when the value
            // differs.
            binding.cb.setChecked(mAdapter.isSelected(getFlexibleAdapterPosition()));
        }
    }
}

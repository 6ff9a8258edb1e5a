/*
 * Member list row for a profile: it loads the avatar, shows the name, and marks the profile the
 * session currently holds as the one in use. The in-use row gets a filled background, a white
 * arrow and the in-use label, and swiping is turned off. Other rows can be swiped to expose the
 * delete view. Card and delete clicks both go to the adapter's item click listener with the row's
 * current position.
 */
package app.ui.list;

import androidx.databinding.DataBindingUtil;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemMemberBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import java.util.List;

import androidx.core.util.ObjectsCompat;
import app.session.AccountSession;

public class MemberItem extends AbstractFlexibleItem<MemberItem.MemberViewHolder> {
    private Profile profile;

    public MemberItem(Profile profile) {
        this.profile = profile;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_member;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MemberViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        ImageRequestBuilder<Drawable> requestBuilder;
        // A null or zero photo sync time means no remote avatar is requested: the default resource
        // is loaded straight away with no network call.
        if (profile.getPhotoSyncTime() == null || profile.getPhotoSyncTime() == 0) {
            requestBuilder = RequestManagerFactory.withView(holder.itemView)
                    .loadResource(R.mipmap.ic_avatar_default);
        } else {
            // The head URL is fetched with the session token in an Authorization header. The
            // default avatar shows while the image loads and if the request fails.
            GlideUrl glideUrl = new GlideUrl(profile.getHeadUrl(), new LazyHeaders.Builder().addHeader("Authorization", AccountSession.getToken()).build());
            requestBuilder = RequestManagerFactory.withView(holder.itemView)
                    .loadObject(glideUrl)
                    .placeholderRes(R.mipmap.ic_avatar_default)
                    .errorResource(R.mipmap.ic_avatar_default);
        }
        // Both branches end in the same request, loaded into ivAvatar with animation turned off.
        requestBuilder.dontAnimateRequest().into(holder.binding.ivAvatar);
        holder.binding.tvName.setText(profile.getProfileName());
        // The cloud icon is hidden on every member row.
        holder.binding.ivCloud.setVisibility(View.GONE);

        // ObjectsCompat.equals accepts nulls, so two null ids count as a match. If the session
        // holds no profile, every row takes the other-member branch.
        Profile localProfile = AccountSession.getInstance(context).getProfileLiveData().getValue();
        if (localProfile != null && ObjectsCompat.equals(localProfile.getProfileId(), profile.getProfileId())) {
            // Each view is set in both branches because holders are recycled; leaving one out
            // would carry over the state of the row shown before.
            holder.binding.swipeItemLayout.setSwipeEnable(false);
            holder.binding.rlMember.setBackgroundResource(R.drawable.selector_card_foreground_fill);
            holder.binding.ivArrow.setImageResource(R.mipmap.ic_arrow_right_white);
            holder.binding.tvUsing.setVisibility(View.VISIBLE);
        } else {
            holder.binding.swipeItemLayout.setSwipeEnable(true);
            holder.binding.rlMember.setBackgroundResource(R.drawable.selector_card_foreground);
            holder.binding.ivArrow.setImageResource(R.mipmap.ic_arrow_right_grey);
            holder.binding.tvUsing.setVisibility(View.GONE);
        }
    }

    @Override
    public MemberItem.MemberViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MemberViewHolder(view, adapter);
    }

    class MemberViewHolder extends FlexibleViewHolder {
        private ItemMemberBinding binding;

        public MemberViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemMemberBinding) DataBindingUtil.bind(view);
            // Listeners are set once per holder. The position is read when the click happens,
            // through getFlexibleAdapterPosition, so it is still correct after the list shifts.
            binding.rlMember.setOnClickListener(view1 -> onCardClick(adapter, view1));
            binding.llDelete.setOnClickListener(view1 -> onDeleteClick(adapter, view1));
        }

        /**
         * Card and delete clicks call the same adapter.mItemClickListener.onItemClick; only the passed view tells them
         * apart.
         */
        private void onCardClick(FlexibleAdapter adapter, View view) {
            adapter.mItemClickListener.onItemClick(view, getFlexibleAdapterPosition());
        }

        private void onDeleteClick(FlexibleAdapter adapter, View view) {
            adapter.mItemClickListener.onItemClick(view, getFlexibleAdapterPosition());
        }
    }

    public Profile getProfile() {
        return profile;
    }
}

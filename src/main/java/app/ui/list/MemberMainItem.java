/*
 * Row that shows a profile's avatar and name in the main screen list. Unlike the member list row,
 * it has no swipe, no in-use marker and no click handling. The avatar comes from the authenticated
 * head URL when the profile has a positive photo sync time, and from the default resource
 * otherwise.
 */
package app.ui.list;

import androidx.databinding.DataBindingUtil;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.brirotro.zalnolia.databinding.ItemMemberMainBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import java.util.List;

import app.session.AccountSession;

public class MemberMainItem extends AbstractFlexibleItem<MemberMainItem.MemberMainViewHolder> {
    private Profile profile;

    public MemberMainItem(Profile profile) {
        this.profile = profile;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_member_main;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MemberMainViewHolder holder, int position, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        holder.binding.tvName.setText(profile.getProfileName());
        ImageRequestBuilder<Drawable> requestBuilder;
        // Zero, negative and null sync times all fall back to the default avatar; for example, -1
        // loads the default resource.
        if(profile.getPhotoSyncTime()==null||profile.getPhotoSyncTime()<=0){
            requestBuilder = RequestManagerFactory.withView(holder.itemView).loadResource(R.mipmap.ic_avatar_default);

        }else {
            // The session token goes in the Authorization header, and the default image serves as
            // both placeholder and error fallback.
            GlideUrl glideUrl = new GlideUrl(profile.getHeadUrl(),new LazyHeaders.Builder().addHeader("Authorization", AccountSession.getToken()).build());
            requestBuilder = RequestManagerFactory.withView(holder.itemView)
                    .loadObject(glideUrl)
                    .placeholderRes(R.mipmap.ic_avatar_default)
                    .errorResource(R.mipmap.ic_avatar_default);
        }

        // Loaded without animation into the avatar view of the recycled holder.
        requestBuilder.dontAnimateRequest().into(holder.binding.ivAvatar);
        holder.binding.tvName.setText(profile.getProfileName());
        // The cloud icon stays hidden on this row.
        holder.binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public MemberMainViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MemberMainViewHolder(view, adapter);
    }

    class MemberMainViewHolder extends FlexibleViewHolder {
        private ItemMemberMainBinding binding;

        public MemberMainViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            binding = (ItemMemberMainBinding) DataBindingUtil.bind(view);
        }

    }


    public Profile getProfile() {
        return profile;
    }
}

package app.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ItemMemberMainBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import java.util.List;

import app.session.AccountSession;

/**
 * Profile row with no swipe, highlight or click handling of its own.
 */
public class MemberMainItem extends ld.a_2<MemberMainItem.MemberMainViewHolder> {
    private Profile profile;

    public MemberMainItem(Profile profile) {
        this.profile = profile;
    }

    @Override
    public int d() {
        return R.layout.item_member_main;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public void s(id.b_2 adapter, MemberMainViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        holder.binding.tvName.setText(profile.getProfileName());
        ImageRequestBuilder<Drawable> requestBuilder;
        // Unlike MemberItem, any sync time at or below 0 falls back to the default avatar with no
        // URL.
        if(profile.getPhotoSyncTime()==null||profile.getPhotoSyncTime()<=0){
            requestBuilder = RequestManagerFactory.withView(holder.itemView).E(R.mipmap.ic_avatar_default);

        }else {
            // The Authorization header carries the token read at bind time.
            t3.g_2 glideUrl = new t3.g_2(profile.getHeadUrl(),new t3.j_2.a_2().a("Authorization", AccountSession.getToken()).c());
            requestBuilder = RequestManagerFactory.withView(holder.itemView)
                    .F(glideUrl)
                    .E(R.mipmap.ic_avatar_default)
                    .z(R.mipmap.ic_avatar_default);
        }

        requestBuilder.x().m(holder.binding.ivAvatar);
        holder.binding.tvName.setText(profile.getProfileName());
        holder.binding.ivCloud.setVisibility(View.GONE);
    }

    @Override
    public MemberMainViewHolder q(View view, id.b_2 adapter) {
        return new MemberMainViewHolder(view, adapter);
    }

    class MemberMainViewHolder extends nd.b_2 {
        private ItemMemberMainBinding binding;

        public MemberMainViewHolder(View view, id.b_2 adapter) {
            super(view, adapter);
            binding = (ItemMemberMainBinding) androidx.databinding.f_2.a(view);
        }

    }


    public Profile getProfile() {
        return profile;
    }
}

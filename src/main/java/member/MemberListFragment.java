/*
 * Shows the member list with pull-to-refresh and buttons to add, open or delete a member. Rows are
 * rebuilt from the profile list LiveData on every change, while a change of the account's profile
 * only rebinds the existing rows. Starting shows the refresh spinner, attaches both observers and
 * asks for a profile fetch; the spinner stops when the list observer next fires. A delete goes
 * through a confirm dialog and then syncProfile. On success the profile is removed from the
 * ProfileManager and from the adapter and a ProfileRemovedEvent is posted; on failure the error is
 * shown.
 */
package member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.mvp.MemberPresenting;
import app.session.AccountSession;
import app.session.ProfileManager;
import app.ui.list.MemberItem;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.member.MemberAddActivity;
import com.brirotro.zalnolia.app.member.MemberInfoActivity;
import com.brirotro.zalnolia.databinding.FragmentMemberBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.presenter.MemberPresenter;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import event.ProfileRemovedEvent;

import app.callback.ResultCallback;

import ui.base.PresenterFragment;

/**
 * 成员列表页
 */
public class MemberListFragment extends PresenterFragment<FragmentMemberBinding, MemberPresenting>
    implements View.OnClickListener, FlexibleAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Created in onInitViews; it must exist before initData attaches the observers that write to it.
   */
  private FlexibleAdapter<AbstractFlexibleItem> adapter;

  /**
   * position is the row index captured when the delete button was clicked; the loading indicator
   * shown here is dismissed on both outcomes.
   */
  private void deleteMember(Profile profile, int position) {
    showDefaultLoading();
    DataRepository.getInstance(this.getContext())
        .syncProfile(this, profile,
            new ResultCallback<Profile>() {
              @Override
              public void onError(NetworkError error) {
                // Both outcomes switch to the main thread before they touch views, the adapter or
                // the loading indicator.
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    MemberListFragment.this.dismissLoading();
                    MemberListFragment.this.showError(error);
                  }
                });
              }

              @Override
              public void onSuccess(Profile result) {
                AppExecutor.getInstance().executeOnMainThread(new Runnable() {
                  @Override
                  public void run() {
                    MemberListFragment.this.dismissLoading();
                    // The profile leaves the ProfileManager first, then its row leaves the
                    // adapter, then other listeners are told through EventBus.
                    ProfileManager.getInstance(MemberListFragment.this.getContext())
                        .removeProfile(profile);
                    MemberListFragment.this.adapter.removeItem(position);
                    EventBus.getDefault().post(new ProfileRemovedEvent(profile));
                  }
                });
              }
            });
  }

  @Override
  public MemberPresenting createPresenter() {
    return new MemberPresenter(this);
  }

  /**
   * Called when the user swipes to refresh.
   */
  @Override
  public void onRefresh() {
    // Only asks for a fetch; the spinner is stopped by the list observer in loadMembers, not here.
    ProfileManager.getInstance(this.getContext()).fetchProfiles();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_member;
  }

  @Override
  public void initData() {
    super.initData();
    // show loading icon
    binding.swipeRefreshLayout.setRefreshing(true);
    loadMembers();
    observeProfileChanges();
    onRefresh();
  }

  @Override
  public void initListeners() {
    binding.ibAdd.setOnClickListener(this);
    binding.swipeRefreshLayout.setOnRefreshListener(this);
  }

  @Override
  public void onClick(View view) {
    // Only the add button is handled; clicks on other views do nothing.
    if (view.getId() == R.id.ibAdd) {
      openAddMember();
    }
  }

  private static void dismissDialog(Dialog dialog, View view) {
    dialog.cancel();
  }

  /**
   * The dialog closes right after the delete starts, without waiting for its result.
   */
  private void confirmDelete(Profile profile, int position, Dialog dialog, View view) {
    deleteMember(profile, position);
    dialog.cancel();
  }

  /**
   * Opens the member info for a member row, or asks for confirmation when its delete button is clicked.
   */
  @Override
  public boolean onItemClick(View view, int position) {
    // view must be non-null because its id picks the action; clicks on any other view do nothing,
    // and every path returns false.
    AbstractFlexibleItem item = adapter.getItem(position);
    if (item == null) {
      return false;
    }
    if (view.getId() == R.id.rlMember) {
      openMemberInfo(((MemberItem) item).getProfile());
    } else if (view.getId() == R.id.llDelete) {
      showDeleteDialog(position, ((MemberItem) item).getProfile());
    }
    return false;
  }

  @Override
  public void onInitViews() {
    // Four colours that the refresh spinner cycles through.
    int[] colors = new int[]{
        ContextCompat
            .getColor(this.getContext(),
                R.color.color_blue_light),
        ContextCompat
            .getColor(this.getContext(),
                R.color.color_error),
        ContextCompat
            .getColor(this.getContext(),
                R.color.color_purple),
        ContextCompat
            .getColor(this.getContext(),
                R.color.color_black_light),
    };
    binding.swipeRefreshLayout.setColorSchemeColors(colors);

    binding.srvMembers.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
    binding.srvMembers.setHasFixedSize(true);
    binding.srvMembers.setItemAnimator(new DefaultItemAnimator());

    // The adapter starts empty; rows come only from the profile list observer. This fragment is
    // passed in as its OnItemClickListener.
    adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
    binding.srvMembers.setAdapter(adapter);
  }

  private void loadMembers() {
    // Observed with this fragment as lifecycle owner, so updates arrive only while it is started,
    // and the observer is removed when it is destroyed.
    ProfileManager.getInstance(this.getContext()).getProfilesLiveData()
        .observe(this, new Observer<List<Profile>>() {
          @Override
          public void onChanged(List<Profile> profiles) {
            // Each change clears the adapter and stops the spinner first, so a null or empty list
            // leaves no rows and no spinner.
            adapter.clear();
            binding.swipeRefreshLayout.setRefreshing(false);
            if (profiles == null || profiles.isEmpty()) {
              return;
            }

            for (Profile profile : profiles) {
              // add each item
              adapter.addItem(new MemberItem(profile));
            }
          }
        });
  }

  private void observeProfileChanges() {
    AccountSession.getInstance(this.getContext()).getProfileLiveData()
        .observe(this, new Observer<Profile>() {
          @Override
          public void onChanged(Profile profile) {
            // Rebinds every current row; with zero rows nothing is rebound.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
          }
        });
  }

  private void showDeleteDialog(int position, Profile profile) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
    View rootView = LayoutInflater.from(getContext())
        .inflate(R.layout.dialog_cancel_confirm, null);
    TextView tvTitle = rootView.findViewById(R.id.tvTitle);
    TextView tvMessage = rootView.findViewById(R.id.tvMessage);
    Button btnCancel = rootView.findViewById(R.id.btnCancel);
    Button btnConfirm = rootView.findViewById(R.id.btnConfirm);
    tvTitle.setText(R.string.member_text_confirm_delete);
    tvMessage.setText(R.string.member_text_delete_notice);
    // The dialog is shown before its window content is replaced with the inflated layout;
    // requireNonNull throws if the dialog has no window.
    Dialog realDialog = dialog.create();
    realDialog.show();
    Window window = Objects.requireNonNull(realDialog.getWindow());
    window.setContentView(rootView);
    realDialog.getWindow().setGravity(Gravity.CENTER);

    // Cancel only closes the dialog; confirm starts the delete for the profile and position
    // captured when the dialog opened.
    btnCancel.setOnClickListener(v -> dismissDialog(realDialog, v));
    btnConfirm.setOnClickListener(v -> confirmDelete(profile, position, realDialog, v));
  }

  private void openAddMember() {
    Intent intent = new Intent(getActivity(), MemberAddActivity.class);
    startActivity(intent);
  }

  private void openMemberInfo(Profile profile) {
    Intent intent = MemberInfoActivity.createIntent(this.getContext(), profile);
    startActivity(intent);
  }
}

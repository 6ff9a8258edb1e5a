/*
 * Help menu screen. initData builds a RecyclerView whose FlexibleAdapter sends item taps back to
 * this activity, loadData fills it with four text entries, and onItemClick maps each tap's
 * position to a screen to open. A separate feedback link opens FeedbackActivity. The activity
 * registers with AppManager in onCreate and removes itself in onDestroy.
 */
package com.brirotro.zalnolia.app.me;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import manager.AppManager;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.WebActivity;
import com.brirotro.zalnolia.databinding.ActivityHelpBinding;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;


import java.util.ArrayList;

import app.ui.list.HelpItem;

import ui.base.DataBindingActivity;

public class HelpActivity extends DataBindingActivity<ActivityHelpBinding>
        implements View.OnClickListener, FlexibleAdapter.OnItemClickListener {
    /**
     * Created in initData; loadData and onItemClick both dereference it, so it must exist before
     * either runs.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFeedback:
                openFeedback();
                break;
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void openNormalTemperatureGuide() {
        Intent intent = new Intent(this, NomalTemperatureGuideActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadData() {
        // The order of these four calls fixes the positions that onItemClick switches on. menu5 is
        // added third and menu4 fourth, so reordering the calls changes which screen each row
        // opens.
        adapter.addItem(new HelpItem(new HelpItem.HelpInfo(getString(R.string.help_menu2), getString(R.string.help_menu_value2))));
        adapter.addItem(new HelpItem(new HelpItem.HelpInfo(getString(R.string.help_menu3), getString(R.string.help_menu_value3))));
        adapter.addItem(new HelpItem(new HelpItem.HelpInfo(getString(R.string.help_menu5), getString(R.string.help_menu_value5))));
        adapter.addItem(new HelpItem(new HelpItem.HelpInfo(getString(R.string.help_menu4), getString(R.string.help_menu_value4))));
    }

    @Override
    public void initViews() {
        binding.tvFeedback.setOnClickListener(this);
    }

    @Override
    public void initData() {
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        // Passing this as the listener is what routes row taps to onItemClick.
        adapter = new FlexibleAdapter<>(new ArrayList<>(), this);
        binding.rv.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void handleExtras(Bundle extras) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so AppManager holds this activity only between
        // creation and destruction.
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);

    }

    // Item positions follow the order in which loadData adds the help entries.
    @Override
    public boolean onItemClick(View view, int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        Intent intent = null;
        // Position 0 opens the temperature guide and returns early, so the shared startActivity
        // below runs only for positions 1 to 3. For example, a tap on row 2 builds the remote
        // guide intent and starts it. Every path returns false.
        if (position == 0) {
            openNormalTemperatureGuide();
            return false;
        } else if (position == 1) {
            intent = WebActivity.newIntent(this, "http://docs.vendor.example/zalnolia/help/faq.html");
        } else if (position == 2) {
            intent = RemoteGuideActivity.newIntent(this);
        } else if (position == 3) {
            intent = WebActivity.newIntent(this, "http://docs.vendor.example/zalnolia/help/android_keep_live.html");
        } else {
            // Any other position has no screen, so the still-null intent is never started.
            return false;
        }
        startActivity(intent);
        return false;
    }
}

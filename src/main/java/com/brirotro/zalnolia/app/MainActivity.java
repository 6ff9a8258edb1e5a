/*
 * Hosts four tab fragments in one container under a bottom navigation bar. Switching hides the
 * current fragment and shows the chosen one, adding it to the container the first time it is
 * shown. initData builds the fragment array and attaches the first fragment, and
 * onNavigationItemSelected maps menu ids to array indexes and records the new index after each
 * switch. A MainPresenter drives the screen through the MainView methods, and showGuide is passed
 * on to the first fragment.
 */
package com.brirotro.zalnolia.app;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import ui.base.BaseFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ActivityMainBinding;
import com.brirotro.zalnolia.presenter.MainPresenter;

import app.mvp.DevicePresenting;
import app.mvp.MainView;

import app.equipment.EquipmentFragment;

import member.MemberListFragment;

import app.product.ProductFragment;

import app.me.MeFragment;

public class MainActivity extends PresenterActivity<ActivityMainBinding, DevicePresenting>
        implements BottomNavigationView.OnNavigationItemSelectedListener, MainView {

    /**
     * Index order is equipment, member, product, me. onNavigationItemSelected and showGuide rely
     * on these positions.
     */
    private BaseFragment[] fragments;
    /**
     * Index of the fragment now on screen; switchFragment hides this one, so it must be updated
     * after every switch.
     */
    private int currentIndex;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Creates all four fragments at once but attaches only the first; switchFragment adds each of
     * the others when it is first chosen.
     */
    private void initFragments() {
        EquipmentFragment equipmentFragment = new EquipmentFragment();
        fragments = new BaseFragment[]{equipmentFragment,
                new MemberListFragment(),
                new ProductFragment(),
                new MeFragment()};
        getSupportFragmentManager().beginTransaction()
                .replace(binding.container.getId(), equipmentFragment)
                .show(equipmentFragment)
                .commit();
        currentIndex = 0;
    }

    public static Intent createIntent(Context context, boolean needPair) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("needPair", needPair);
        return intent;
    }

    /**
     * Leaves currentIndex unchanged, so callers set it afterwards. Passing the current index would
     * hide and show the same fragment, which the callers avoid. commitAllowingStateLoss lets the
     * switch go through even after the state has been saved.
     */
    private void switchFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[currentIndex]);
        if (!fragments[position].isAdded()) {
            transaction.add(binding.container.getId(), fragments[position]);
        }
        transaction.show(fragments[position]).commitAllowingStateLoss();
    }

    @Override
    public void initViews() {
        binding.bnv.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void initData() {
        binding.bnv.setLabelVisibilityMode(1);
        initFragments();
    }

    @Override
    public DevicePresenting createPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Needs initFragments to have run; index 0 holds the EquipmentFragment.
     */
    @Override
    public void showGuide() {
        ((EquipmentFragment) fragments[0]).showGuide();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each case switches only when the tab differs from the current one, and returns true so
        // the bar marks the item selected; unknown ids return false.
        switch (item.getItemId()) {
            case R.id.me:
                if (currentIndex != 3) {
                    switchFragment(3);
                    currentIndex = 3;
                }
                return true;
            case R.id.product:
                if (currentIndex != 2) {
                    switchFragment(2);
                    currentIndex = 2;
                }
                return true;
            case R.id.equipment:
                if (currentIndex != 0) {
                    switchFragment(0);
                    currentIndex = 0;
                }
                return true;
            case R.id.member:
                if (currentIndex != 1) {
                    switchFragment(1);
                    currentIndex = 1;
                }
                return true;
            default:
                return false;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds moves the app to the background
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToastRes(R.string.back_again_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }
}

/*
 * Shows an agreement screen with two expandable terms items, each with its own agree toggle, and a
 * continue button that leads to sign-up. Two intent extras steer it: "isShowImage" turns on the
 * agree controls, the footer button and back-to-main navigation, and "isChoosed" sets the starting
 * agreed state of both items. The inner adapter reads and changes the activity's items list and
 * showImage flag directly. After each agree toggle it calls updateContinueButton, so the button is
 * enabled only while every item is agreed.
 */
package com.brirotro.zalnolia.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.ZalnoLia;
import com.brirotro.zalnolia.app.MainActivity;
import com.brirotro.zalnolia.app.SignUpActivity;
import com.brirotro.zalnolia.app.util.TemperatureConverter;

import java.util.ArrayList;

public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Binds items to rows, and getItemId is just the position. Every row change goes through the
     * item fields followed by notifyDataSetChanged, so rows are redrawn from the model.
     */
    private class TermsAdapter extends BaseAdapter {

        /**
         * Caches the row's child views. The constructor stores itself as the view tag, so recycled
         * rows reuse these lookups.
         */
        class ViewHolder {
            LinearLayout titleLayout;
            ImageView titleIcon ;
            TextView titleText;
            ImageView contentIcon;
            TextView contentText;
            LinearLayout contentLayout;
            LinearLayout checkLayout;

            public ViewHolder(View view) {
                titleLayout = (LinearLayout) view.findViewById(R.id.title_ll);
                titleText = (TextView) view.findViewById(R.id.title_tv);
                contentText = (TextView) view.findViewById(R.id.content_tv);
                titleIcon = (ImageView) view.findViewById(R.id.title_iv);
                contentIcon = (ImageView) view.findViewById(R.id.content_iv);
                contentLayout = (LinearLayout) view.findViewById(R.id.content_ll);
                checkLayout = (LinearLayout) view.findViewById(R.id.check_ll);
                view.setTag(this);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public TermsItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public Object getItem(int index) {
            return getItemAt(index);
        }


        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its holder in its tag, and a fresh row gets one from
            // the constructor; both paths then read it back from the tag.
            if (view == null) {
                view = View.inflate(TermsAndConditionsActivity.this, R.layout.item_about_lv,null);
                holder = new ViewHolder(view);
            }
            holder = (ViewHolder) view.getTag();

            TermsItem aboutItem = getItemAt(position);
            holder.titleText.setText(aboutItem.title);
            holder.contentText.setText(aboutItem.content);
            if (aboutItem.agreed) {
                holder.titleIcon.setImageResource(R.drawable.agree_sel);
                holder.contentIcon.setImageResource(R.drawable.agree_sel2);
            }
            else {
                holder.titleIcon.setImageResource(R.drawable.agree_no_sel);
                holder.contentIcon.setImageResource(R.drawable.agree_no_sel2);
            }
            if (aboutItem.expanded) {
                holder.contentLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.contentLayout.setVisibility(View.GONE);
            }

            if (showImage) {
                holder.titleIcon.setVisibility(View.VISIBLE);
                holder.checkLayout.setVisibility(View.VISIBLE);
            }
            else {
                holder.titleIcon.setVisibility(View.GONE);
                holder.checkLayout.setVisibility(View.GONE);
            }
            // Listeners are replaced on each bind, so the captured position matches the item the
            // recycled row now shows. Tapping an open title closes it, and opening one closes the
            // rest, so at most one item is expanded.
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle the tapped item and collapse all others
                    for (int i = 0; i < items.size(); i++) {
                        if (position == i) {
                            items.get(i).expanded = !items.get(i).expanded;
                        }
                        else {
                            items.get(i).expanded = false;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // This row is visible only when showImage is true, so syncSelectAll reaches
            // updateContinueButton only when the continue button exists.
            holder.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.get(position).agreed = !items.get(position).agreed;
                    notifyDataSetChanged();
                    syncSelectAll();
                }
            });

            return view;
        }

        /**
         * Stops at the first item not agreed. With two items, the button is enabled only after
         * both are ticked, and unticking either one disables it again.
         */
        private void syncSelectAll() {
            boolean allAgree = true;

            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (!items.get(i).agreed) {
                    allAgree = false;
                    break;
                }
            }

            updateContinueButton(allAgree);
        }
    }

    private ListView listView;
    private TermsAdapter adapter;
    private ArrayList<TermsItem> items;
    private Button continueButton;
    /**
     * Overwritten in onCreate from the "isShowImage" extra, which defaults to false, before any
     * view is built.
     */
    private boolean showImage = true;

    /**
     * Rebuilds the list with two items from string resources; isChecked sets whether both start
     * agreed.
     */
    private void initItems(boolean isChecked) {
        items = new ArrayList<TermsItem>();

        TermsItem item = new TermsItem( getString(R.string.about_title1),  getString(R.string.about_content1), false );
        item.agreed = isChecked;
        items.add( item );
        item = new TermsItem( getString(R.string.about_title2),  getString(R.string.about_content2), false );
        item.agreed = isChecked;
        items.add( item );
    }

    /**
     * The enabled state and the look change together: black text and stroke when enabled, dark
     * grey when disabled.
     */
    private void updateContinueButton(boolean hasAgreeAll) {
        if (hasAgreeAll) {
            continueButton.setEnabled(true);
            continueButton.setTextColor(getResources().getColor(R.color.black));
            continueButton.setBackgroundResource(R.drawable.shape_round_black_stroke);
        }
        else {
            continueButton.setEnabled(false);
            continueButton.setTextColor(getResources().getColor(R.color.dark_grey));
            continueButton.setBackgroundResource(R.drawable.shape_round_grey_stroke);
        }
    }

    /**
     * The footer with the continue button is added only when showImage is true; otherwise the
     * header shows the app version, left-aligned. When "isChoosed" is true, both items start
     * agreed and the button starts enabled, matching what syncSelectAll would compute.
     */
    private void initListView() {
        boolean isChecked = getIntent().getBooleanExtra("isChoosed", false);

        listView = (ListView) this.findViewById(R.id.about_lv);
        TextView headView = (TextView) this.getLayoutInflater().inflate(R.layout.about_head, null);
        listView.addHeaderView(headView);

        if (showImage) {
            LinearLayout footerView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.about_foot, null);
            listView.addFooterView(footerView);
            continueButton = (Button) footerView.findViewById(R.id.continue_btn);
            updateContinueButton(isChecked);

            continueButton.setOnClickListener(this);
        }
        else {
            headView.setText(getString(R.string.version) + " " + TemperatureConverter.getVersionName(ZalnoLia.getInstance()));
            headView.setGravity(Gravity.LEFT);
        }

        // Items must exist before the adapter is attached, because getCount reads the list size.
        initItems(isChecked);

        adapter = new TermsAdapter();
        listView.setAdapter(adapter);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Guarded because getSupportActionBar may return null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().b(false);
            getSupportActionBar().a(true);
        }
        TextView titleView = (TextView) toolbar.findViewById(R.id.bar_title_tv);
        titleView.setText(getString(R.string.about_title1));
    }

    /**
     * Moves on to sign-up and finishes, so back from there does not return to this screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_btn:
                startActivity(new Intent(this, SignUpActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about1);

        // Read before initToolbar and initListView because the list setup branches on it.
        showImage = getIntent().getBooleanExtra("isShowImage", false);

        initToolbar();
        initListView();
    }

    /**
     * With showImage, back opens the main screen before finishing; otherwise it only finishes. The
     * back key is consumed by returning true, and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean flag = true;
        if (i == KeyEvent.KEYCODE_BACK) {
            if (showImage) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
        else {
            flag = super.onKeyDown(i, keyEvent);
        }
        return flag;
    }

    /**
     * The toolbar's up arrow works like the back key: it opens the main screen first when
     * showImage is true, then finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                if (showImage) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Displays one day's temperature report for a profile. The presenter made in createPresenter
 * drives the page through the TemperatureReportView methods, which fill header labels, two line
 * charts and a list of memo items. Both charts get the same start time, limit lines, memos and
 * temperature type; they differ only in their x offset and in the temperature list each receives.
 * Tapping the date asks the presenter for a date picker. Tapping share renders the report layout
 * to an image and opens the system share sheet.
 */
package com.brirotro.zalnolia.app.monitor;

import ui.base.PresenterActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.databinding.ContentTemperatureReportBinding;
import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.presenter.TemperatureReportPresenter;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import app.adapter.ReportListAdapter;
import app.concurrent.AppExecutor;
import app.mvp.TemperatureReportPresenting;
import app.mvp.TemperatureReportView;
import app.session.AccountSession;
import app.ui.monitor.MemoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class ActivityTemperatureReport extends PresenterActivity<ContentTemperatureReportBinding, TemperatureReportPresenting> implements TemperatureReportView, View.OnClickListener
{

    /**
     * Stores the profile and report day as extras under the keys profile and reportDay; Profile
     * must be a type putExtra accepts for this to compile.
     */
    public static Intent createIntent(Context context, Profile profile, Long reportDay)
    {
        Intent intent = new Intent(context, ActivityTemperatureReport.class);
        intent.putExtra("profile", profile);
        intent.putExtra("reportDay", reportDay);
        return intent;
    }

    /**
     * Created in initViews with an empty list; showMemos replaces its data and refresh redraws it.
     */
    private ReportListAdapter<MemoAdapter> reportAdapter;


    /**
     * Bolds the label part of content up to and including the first colon, trying the full-width
     * colon before the ASCII one. For "Age: 30" the colon is at index 3, so the first four
     * characters "Age:" are bold.
     */
    private void setBoldLabel(TextView textView, String content)
    {
        int colon = content.indexOf("：");
        if (colon < 0)
        {
            colon = content.indexOf(":");
        }
        String title = content.substring(0, colon + 1);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Draws binding.ll at its measured size on the calling thread, so it needs a laid-out view and
     * the UI thread. The slow MediaStore insert runs on the executor; a null result only ends the
     * loading indicator.
     */
    private void shareReport()
    {
        showDefaultLoading();
        final Bitmap originalBitmap = Bitmap.createBitmap(binding.ll.getMeasuredWidth()
                , binding.ll.getMeasuredHeight()
                , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalBitmap);
        binding.ll.draw(canvas);
        AppExecutor.getInstance().executeNetwork(new Runnable()
        {
            @Override
            public void run()
            {
                // Saves the bitmap into the shared image collection and returns its content URI as
                // a string, or null if the insert fails.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                        originalBitmap, "体温监测报告", null);
                if (url == null)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissLoading();
                        }
                    });
                    return;
                }
                final Uri uri = Uri.parse(url);
                // dismissLoading and startActivity go back to the UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismissLoading();
                        // The chooser offers every app that accepts an image stream.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/*");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(sendIntent, getString(R.string.temperature_report_text_share)));
                    }
                });
            }
        });
    }

    @Override
    public void showLowest(String content)
    {
        binding.tvLowest.setText(getString(R.string.temperature_report_text_lowest, content));
    }

    @Override
    public void initData()
    {
        // The activity handles both clicks itself; onClick dispatches by view id.
        binding.tvDate.setOnClickListener(this);
        binding.tvShare.setOnClickListener(this);
    }

    @Override
    public void initViews()
    {
        binding.rv.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        binding.rv.setHasFixedSize(true);
        binding.rv.setItemAnimator(new DefaultItemAnimator());
        reportAdapter = new ReportListAdapter<MemoAdapter>(new ArrayList(), this);
        binding.rv.setAdapter(reportAdapter);
        // Both charts are later given the same report day as start time, so these x offsets are
        // the only setting that tells them apart here.
        binding.lineChart1.setxOffset(0L);
        binding.lineChart2.setxOffset(43200000L);
    }

    @Override
    public void showMonitorDate(String dateStr)
    {
        String content = getString(R.string.temperature_report_text_date, dateStr);
        setBoldLabel(binding.tvMornitorDate, content);
    }

    @Override
    public void setStartTime(String time, Long reportDay)
    {
        // Both charts get the same reportDay, keeping their axes aligned with the shared memo map.
        binding.lineChart1.setStartTime(reportDay);
        binding.lineChart2.setStartTime(reportDay);
    }

    @Override
    public void clearHighDes()
    {
        binding.tvHighDes.setText("");
    }

    @Override
    public TemperatureReportPresenting createPresenter()
    {
        return new TemperatureReportPresenter(this);
    }

    @Override
    public void refresh()
    {
        reportAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearCharts()
    {
        binding.lineChart1.clearData();
        binding.lineChart2.clearData();

    }

    @Override
    public void showEmpty()
    {
        // Hides the list and shows the empty label; showList does the exact reverse.
        binding.rv.setVisibility(View.GONE);
        binding.tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMemos(Map<Long, MemoModel> dataAndTimeStampToMemos, List<MemoAdapter> memoAdapters)
    {
        // The same timestamp-to-memo map goes to both charts, while the list adapter gets its own
        // item list; visibility is left to showList or showEmpty.
        binding.lineChart1.setMemos(dataAndTimeStampToMemos);
        binding.lineChart2.setMemos(dataAndTimeStampToMemos);
        reportAdapter.updateDataSet(memoAdapters);
    }

    @Override
    public void showHighest(String content)
    {
        binding.tvHighest.setText(getString(R.string.temperature_report_text_highest, content));
    }

    @Override
    public void showCreatDate(String content)
    {
        setBoldLabel(binding.tvCreatDate, getString(R.string.temperature_report_text_creatdate, content));
    }

    @Override
    public void showMonitorTime(String time)
    {
        binding.tvMonitorTime.setText(getString(R.string.temperature_report_text_time, time));
    }

    @Override
    public void showRange(Float min, Float max)
    {
        // setLimitLines takes max before min, the reverse of this method's parameter order.
        binding.lineChart1.setLimitLines(max, min);
        binding.lineChart2.setLimitLines(max, min);
    }

    @Override
    public void showAverage(String average)
    {
        binding.tvAva.setText(getString(R.string.temperature_report_text_ava, average));
    }

    @Override
    public void showList()
    {
        binding.rv.setVisibility(View.VISIBLE);
        binding.tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void showProfile(Profile profile)
    {
        ImageRequestBuilder<Drawable> requestBuilder = null;
        // The avatar is fetched with the session token in an Authorization header only when a
        // photo sync time above 0 exists. Otherwise the default avatar is shown.
        if (profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0)
        {
            GlideUrl url = new GlideUrl(profile.getHeadUrl(), new LazyHeaders.Builder().addHeader("Authorization", AccountSession.getToken()).build());
            requestBuilder = RequestManagerFactory.withFragmentActivity(this).loadObject(url).placeholderRes(R.mipmap.ic_avatar_default).errorResource(R.mipmap.ic_avatar_default);
        } else
        {
            requestBuilder = RequestManagerFactory.withFragmentActivity(this).loadResource(R.mipmap.ic_avatar_default);
        }
        requestBuilder.dontAnimateRequest()
                .into(binding.ivHead);
        binding.tvName.setText(profile.getProfileName());
        // Gender and age range are formatted by the profile, wrapped in their label strings, then
        // bolded up to the colon.
        String sexStr = getString(R.string.temperature_report_text_sex, profile.formatGender(this));
        setBoldLabel(binding.tvSex, sexStr);
        String ageStr = getString(R.string.temperature_report_text_age_range, profile.formatAgeRange(this));
        setBoldLabel(binding.tvAge, ageStr);
        // A show type of 2 picks title6 for both unit labels and any other value picks title7; the
        // same type is passed to both charts.
        int temperatureTypeResId = profile.getTemperatureShowType().intValue() == 2 ? R.string.temperature_report_title6 : R.string.temperature_report_title7;
        binding.tvUnit1.setText(temperatureTypeResId);
        binding.tvUnit2.setText(temperatureTypeResId);
        binding.lineChart1.setTemperatureType(profile.getTemperatureShowType());
        binding.lineChart2.setTemperatureType(profile.getTemperatureShowType());
    }

    @Override
    public void showNormal(String normal)
    {
        binding.tvNomal.setText(getString(R.string.temperature_report_text_nomal, normal));
    }

    @Override
    public void showTemperatures(List<Temperature> temperatures1, List<Temperature> temperatures2)
    {
        binding.lineChart1.addTemperatures(temperatures1);
        binding.lineChart2.addTemperatures(temperatures2);
    }

    @Override
    public void showHighDes(String highDes)
    {
        binding.tvHighDes.setText(highDes);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.content_temperature_report;
    }

    @Override
    public void onClick(View v)
    {
        // Ids other than these two are ignored.
        switch (v.getId())
        {
            case R.id.tvDate:
                presenter.showDatePicker();
                break;
            case R.id.tvShare:
                shareReport();
                break;
        }
    }
}

/*
 * Shows one member's temperature history: a horizontal strip of dates that have data, a line chart
 * and summary texts for the selected day. On start, today's day and month are shown and day
 * statistics are fetched. Each statistic becomes a DateItem, and when the first item is today it
 * is clicked automatically. Clicking a date stores that day's midnight, asks the presenter to load
 * that day's history and toggles the date's selection; the presenter answers through the show and
 * clear methods. The report button opens the temperature report for the stored day.
 */
package member;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.monitor.ActivityTemperatureReport;
import com.brirotro.zalnolia.databinding.ContentMemberHistoryBinding;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;
import com.brirotro.zalnolia.model.TemperatureDayStatistics;
import com.brirotro.zalnolia.presenter.MemberHistoryPresenter;
import com.brirotro.zalnolia.widget.ImageRequestBuilder;
import com.brirotro.zalnolia.widget.RequestManagerFactory;

import app.api.DataRepository;
import app.concurrent.AppExecutor;
import app.error.NetworkError;
import app.mvp.MemberHistoryView;
import app.mvp.MemberHistoryPresenting;
import app.session.AccountSession;
import app.ui.list.DateItem;
import app.ui.monitor.TimeRange;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import selection.DateRangeSelector;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import app.callback.ListCallback;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import ui.base.PresenterFragment;

public class MemberHistoryFragment extends PresenterFragment<ContentMemberHistoryBinding, MemberHistoryPresenting>
    implements MemberHistoryView {

  /**
   * adapter, dateSelector and itemClickListener are all created in onInitViews and used by the
   * main-thread runnable in bindStatistics, so onInitViews must have run before statistics arrive.
   */
  private FlexibleAdapter<AbstractFlexibleItem> adapter;
  private DateRangeSelector dateSelector;
  private FlexibleAdapter.OnItemClickListener itemClickListener;

  /**
   * Builds the item list on whatever thread the callback uses; only the adapter update and the
   * automatic click are posted to the main thread.
   */
  private void bindStatistics(final List<TemperatureDayStatistics> statisticsList) {
    final Calendar calendar = Calendar.getInstance();
    final int currentMonth = calendar.get(Calendar.MONTH);
    final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    final int unknown = -1;
    final List<AbstractFlexibleItem> itemList = new ArrayList<>();

    // Resetting to -1 means the first item always differs from lastMonth, so that item shows its
    // month whenever it is not the current month.
    lastMonth = unknown;
    lastDay = unknown;

    Integer firstDay = null;
    Integer firstMonth = null;
    for (TemperatureDayStatistics statistics : statisticsList) {
      // getDay() counts local days since the epoch (TemperatureUtils.toEpochDay adds the raw
      // offset), so the raw offset comes off again: the result is that day's local midnight.
      long dayInMs = statistics.getDay() * 86400000L - TimeZone.getDefault().getRawOffset();
      calendar.setTimeInMillis(dayInMs);
      final int month = calendar.get(Calendar.MONTH);
      final int day = calendar.get(Calendar.DAY_OF_MONTH);
      if (null == firstDay) {
        firstDay = day;
        firstMonth = month;
      }
      // a month other than the current one is marked on its first item
      final boolean showMonth = currentMonth != month && lastMonth != month;
      DateItem dateItem = new DateItem(month, day, showMonth, dayInMs);
      itemList.add(dateItem);
      lastMonth = month;
      lastDay = day;
    }

    // Final copies let the Runnable capture them; they stay null when the list is empty.
    final Integer firstDayOfMonth = firstDay;
    final Integer firstMonthOfYear = firstMonth;
    AppExecutor.getInstance().executeOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Only the first item's day of month and month are compared with today's. The listener
        // is then called with a null view, which it never reads.
        adapter.updateDataSet(itemList);
        // 如果今日有体温数据，则进入页面时默认查看今日体温数据
        if (!itemList.isEmpty() && null != firstDayOfMonth && firstDayOfMonth == currentDayOfMonth
            && firstMonthOfYear == currentMonth) {
          // click current day
          itemClickListener.onItemClick(null, 0);
        }
      }
    });
  }

  /**
   * Stays null until a date is clicked, so a report opened before that receives null.
   */
  private Long selectedDayMillis;

  private void loadStatistics() {
    DataRepository.getInstance(getContext())
        .getDayStatistics(this, presenter.getProfile(),
            new ListCallback<TemperatureDayStatistics>() {
              // Errors are ignored: the strip keeps its previous items and nothing is shown.
              @Override
              public void onError(NetworkError error) {
              }

              @Override
              public void onSuccess(List<TemperatureDayStatistics> result) {
                bindStatistics(result);
              }
            });
  }

  private void openTemperatureReport(View view) {
    Intent intent = ActivityTemperatureReport
        .createIntent(getContext(), presenter.getProfile(),
            selectedDayMillis);
    startActivity(intent);
  }

  /**
   * Written only by bindStatistics; lastMonth carries the previous item's month from one loop step
   * to the next.
   */
  private int lastMonth;
  private int lastDay;

  @Override
  public void showRange(Long from, Long to) {
    // The host activity must implement TimeRange, or this cast throws ClassCastException.
    binding.baseLineChart.setStartTime(from);
    ((TimeRange) getActivity()).setTimeRange(from, to);
  }

  @Override
  public MemberHistoryPresenting createPresenter() {
    return new MemberHistoryPresenter(this);
  }

  @Override
  public void showQuarterCount(int textType, String text) {
    // textType 1, 4 and 7 pick the first three quarter views; any other value falls through to the
    // fourth.
    TextView target;
    if (textType == 1) {
      target = binding.tvQuarter1;
    } else if (textType == 4) {
      target = binding.tvQuarter2;
    } else if (textType == 7) {
      target = binding.tvQuarter3;
    } else {
      target = binding.tvQuarter4;
    }
    target.setText(text);
  }

  @Override
  public void showHighCount(String status) {
    binding.tvHighCount.setText(status);
  }

  @Override
  public int getLayoutId() {
    return R.layout.content_member_history;
  }

  @Override
  public void clearChart() {
    binding.baseLineChart.clearData();
  }

  @Override
  public void showTemperatures(List<Temperature> list) {
    binding.baseLineChart.addTemperatures(list);
  }

  @Override
  public void showTemperatureType(int type) {
    binding.baseLineChart.setTemperatureType(type);
  }

  @Override
  public void initData() {
    super.initData();
    // Calendar.MONTH is zero-based, so month + 1 is shown; for example, January gives 0 and
    // displays 1.
    Calendar now = Calendar.getInstance();
    int day = now.get(Calendar.DAY_OF_MONTH);
    int month = now.get(Calendar.MONTH);
    binding.tvDay.setText(String.valueOf(day));
    binding.tvMonth.setText(getString(R.string.memo_month, month + 1));
    loadStatistics();
  }

  @Override
  public void showHighTemperature(String temperature) {
    binding.tvHighTemperature.setText(temperature);
  }

  @Override
  public void showProfileName(String name) {
    binding.tvName.setText(getString(R.string.member_history_title, name));
  }

  @Override
  public void showProfile(Profile profile) {
    ImageRequestBuilder<Drawable> builder;
    // The photo is fetched only when its sync time is set and positive. That request carries the
    // account token as an Authorization header and uses the default avatar as placeholder and on
    // error.
    if (profile.getPhotoSyncTime() != null && profile.getPhotoSyncTime() > 0) {
      GlideUrl glideUrl = new GlideUrl(profile.getHeadUrl(),
          new LazyHeaders.Builder()
              .addHeader("Authorization", AccountSession.getToken()).build());
      builder = RequestManagerFactory.withFragment(this)
          .loadObject(glideUrl)
          .placeholderRes(R.mipmap.ic_avatar_default)
          .errorResource(R.mipmap.ic_avatar_default);
    } else {
      builder = RequestManagerFactory
          .withFragment(this)
          .loadResource(R.mipmap.ic_avatar_default);
    }
    builder.dontAnimateRequest().into(binding.ivAvatar);
  }


  @Override
  public void initListeners() {
    binding.tvReport.setOnClickListener(this::openTemperatureReport);
  }

  @Override
  public void showBounds(Float lower, Float upper) {
    // setLimitLines takes upper first, then lower, which is the reverse of this method's parameter
    // order.
    binding.baseLineChart.setLimitLines(upper, lower);
  }

  @Override
  public void onInitViews() {
    // Dates run horizontally, left to right.
    binding.rvDate.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    binding.rvDate.setHasFixedSize(true);
    binding.rvDate.setItemAnimator(new DefaultItemAnimator());

    itemClickListener = new FlexibleAdapter.OnItemClickListener() {
      @Override
      public boolean onItemClick(View view, int position) {
        // Returns false and changes nothing when no item sits at the position.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item == null) {
          return false;
        }

        // Every item comes from bindStatistics, so the cast to DateItem holds.
        DateItem dateItem = (DateItem) item;
        binding.tvDay.setText(String.valueOf(dateItem.getDay()));
        binding.tvMonth.setText(getString(R.string.memo_month, dateItem.getMonth()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateItem.getTimeMillis());
        // Zeroing the time keeps the query start at the day's local midnight even if the stored
        // time is not exactly midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Long startTime = calendar.getTimeInMillis();
        // End is exactly 86,400,000 ms after start, so the query covers one 24-hour span.
        Long endTime = startTime + 24 * 60 * 60 * 1000;
        selectedDayMillis = startTime;
        presenter.loadHistory(startTime, endTime);
        // The result of toggleSelection becomes the click result.
        return dateSelector.toggleSelection(position);
      }
    };
    adapter = new FlexibleAdapter<>(new ArrayList<>(), itemClickListener);
    binding.rvDate.setAdapter(adapter);
    dateSelector = new DateRangeSelector(adapter, 0);
    dateSelector.setSelectionMode(1);
    adapter.setMode(1);
  }
}

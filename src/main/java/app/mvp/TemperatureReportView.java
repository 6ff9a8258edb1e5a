/*
 * Declares what the daily temperature report screen can be told to show, mostly as strings that
 * are already formatted, plus a profile, temperature lists, memo adapters and a numeric range. The
 * presenter drives it, and showEmpty and showList pick between an empty state and the list.
 */
package app.mvp;

import com.brirotro.zalnolia.model.MemoModel;
import com.brirotro.zalnolia.model.Profile;
import com.brirotro.zalnolia.model.Temperature;

import java.util.List;
import java.util.Map;

import app.ui.monitor.MemoAdapter;
import mvp.MessageView;

/**
 * The daily temperature report: header, figures, charts and the memos of the day.
 */
public interface TemperatureReportView extends MessageView {

    void clearCharts();

    void clearHighDes();

    void refresh();

    void setStartTime(String time, Long reportDay);

    void showAverage(String average);

    void showCreatDate(String content);

    void showEmpty();

    void showHighDes(String highDes);

    void showHighest(String content);

    void showList();

    void showLowest(String content);

    /**
     * The memos come as a map keyed by a Long, together with the adapters that display them, so
     * the view receives both the data and its adapters in one call.
     */
    void showMemos(Map<Long, MemoModel> dataAndTimeStampToMemos, List<MemoAdapter> memoAdapters);

    void showMonitorDate(String dateStr);

    void showMonitorTime(String time);

    void showNormal(String normal);

    void showProfile(Profile profile);

    /**
     * The bounds are boxed Floats, so a caller can pass null where an int or float could not.
     */
    void showRange(Float min, Float max);

    void showTemperatures(List<Temperature> temperatures1, List<Temperature> temperatures2);
}

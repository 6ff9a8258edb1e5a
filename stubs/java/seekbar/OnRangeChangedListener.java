// Stand-in for a RangeSeekBar library (not served), under the names the project calls
// (app.equipment.AlertSettingSheet): told when a slider's thumbs move.
package seekbar;

import com.brirotro.zalnolia.widget.seekbar.RangeSeekBar;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isFromUser);

    void onStopTrackingTouch(RangeSeekBar view, boolean isFromUser);
}

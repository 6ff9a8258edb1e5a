// Stand-in for a RangeSeekBar library (not served), under the names the project calls: the
// value of one thumb.
package seekbar;

public class RangeSeekBarState {
    public final float value;

    public RangeSeekBarState(float value) {
        this.value = value;
    }
}

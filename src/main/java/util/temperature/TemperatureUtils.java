/*
 * Static helpers for temperature values: Celsius to Fahrenheit conversion, preset number formats,
 * durations shown as hours and minutes, and epoch-day math in the default time zone. Readings are
 * classified against threshold arrays that getThresholds picks from TemperatureGuideActivity by
 * region code, and getTemperatureLevel builds on it. isInvalidTemperature rejects null, NaN and,
 * on API 24 and up, infinite values.
 */
package util.temperature;

import android.content.Context;
import android.os.Build;

import androidx.core.util.ObjectsCompat;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.me.TemperatureGuideActivity;

import java.text.DecimalFormat;
import java.util.TimeZone;

public class TemperatureUtils {
    /**
     * The "0.00" patterns always print two decimals and the "#.##" ones print at most two; for
     * example, 36.5 gives "36.50" plus the unit sign versus "36.5".
     */
    public static final DecimalFormat CELSIUS_FORMAT = new DecimalFormat("0.00" + '\u2103');
    public static final DecimalFormat FAHRENHEIT_FORMAT = new DecimalFormat("0.00" + '\u2109');
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    public static final DecimalFormat CELSIUS_UNIT_FORMAT = new DecimalFormat("#.##" + '\u2103');
    public static final DecimalFormat FAHRENHEIT_UNIT_FORMAT = new DecimalFormat("#.##" + '\u2109');
    public static final String[] regionCodes = new String[]{"86", "852", "853", "886"};

    public static float celsiusToFahrenheit(float celsius) {
        // Example: 37 gives 37 × 1.8 + 32 = 98.6, subject to float rounding.
        return celsius * 1.8F + 32;
    }

    public static String formatDuration(Context context, Long time) {
        if(time == null) return "";
        // hour counts total hours, not hours within a day, and minute is the remainder within the
        // hour.
        long day = time/1000/60/60/24;
        int hour = (int) (time/1000/60/60);
        int minute = (int) (time/1000/60%60);
        long second = time/1000%60;
        StringBuilder builder = new StringBuilder();
        // Example: 3,725,000 ms gives hour 1 and minute 2, so the result is "1" + hour label + "2"
        // + minute label; anything under one minute gives an empty string.
        if(time >= 60 * 60 * 1000){
            builder.append(hour).append(context.getString(R.string.hour));
        }
        if(time >= 60 * 1000){
            builder.append(minute).append(context.getString(R.string.minute));
        }
        return builder.toString();
    }

    public static Long toEpochDay(long localDateTime) {
        // The zone's raw offset, which leaves out daylight saving, shifts the millis before they
        // are divided by one day of 86,400,000 ms.
        return (localDateTime + TimeZone.getDefault().getRawOffset()) / 86400000L;
    }

    public static Float[] getThresholds(int regionCode){
        // Any code other than 1001 to 1003 falls back to the first range, so 1000 and unknown
        // codes behave the same.
        Float[] thresholds = TemperatureGuideActivity.temperatureRanges[0];
        if (ObjectsCompat.equals(regionCode, 1000)) {
            thresholds = TemperatureGuideActivity.temperatureRanges[0];
        } else if (ObjectsCompat.equals(regionCode, 1001)) {
            thresholds = TemperatureGuideActivity.temperatureRanges[1];
        } else if (ObjectsCompat.equals(regionCode, 1002)) {
            thresholds = TemperatureGuideActivity.temperatureRanges[2];
        } else if (ObjectsCompat.equals(regionCode, 1003)) {
            thresholds = TemperatureGuideActivity.temperatureRanges[3];
        }
        return thresholds;
    }

    public static Integer getTemperatureLevel(int regionCode, Float value){
        Float[] thresholds = getThresholds(regionCode);
        // Needs at least five thresholds and a non-null value; only indices 4, 2 and 0 are read,
        // giving levels 4, 3 or 2, and 1 below thresholds[0].
        if (value >= thresholds[4]) {
            return 4;
        } else if (value >= thresholds[2]) {
            return 3;
        }else if (value >= thresholds[0]) {
            return 2;
        }else {
            return 1;
        }
    }


    public static boolean isInvalidTemperature(Float temp){
        if(temp == null) return true;
        if(temp.isNaN()) return true;
        // Float.isFinite needs API 24; on earlier versions, infinities pass as valid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return !Float.isFinite(temp);
        }
        return false;
    }


}

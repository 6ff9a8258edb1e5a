package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Screen-density conversions and the small view and package look-ups that go with them.
 */
public final class DensityUtil {

    /** Index of the right-hand compound drawable (left 0, top 1, right 2, bottom 3). */
    public static final int DRAWABLE_POSITION = 2;

    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** This app's package info, or null when the package manager does not know it. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Puts the drawable resId at the given side of the text (see DRAWABLE_POSITION), keeping the others. */
    public static void setCompoundDrawable(TextView textView, int resId, int position) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), resId);
        Drawable[] drawables = textView.getCompoundDrawables();
        drawables[position] = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}

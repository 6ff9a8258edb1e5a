// Stand-in for the support library's Toolbar (android.support.v7, not served here), for the served
// uCrop 2.2.0, whose crop screen layout and activity use it: the AppCompat toolbar under that name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package styleable;

import com.brirotro.zalnolia.R;

/**
 * Attribute sets of the project's own widgets.
 */
public final class WidgetStyleable {
     /** Indices: 0 hint, 1 left icon, 2 max length, 3 right icon, 4 right visible, 5 hint color,
      * 6 text color, 7 input type, 8 text size (the order of the attrs in res/values/bases.xml). */
     public static final int[] loginInputView = R.styleable.LoginInputView;
}

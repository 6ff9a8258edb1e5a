/*
 * Combines a left icon, a text field and a right icon, inflated from a layout, into one input row
 * configured from styled XML attributes. The constructor inflates the layout, finds the three
 * child views, and applies hint, colors, text size, right icon, input type and maximum length from
 * the attributes by index. The public setters then forward to those same child views. Only the
 * watcher last passed to setTextWatcher is remembered for removal.
 */
package com.brirotro.zalnolia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.brirotro.zalnolia.R;

import styleable.WidgetStyleable;

public class LoginInputView extends RelativeLayout {

    private ImageView leftIcon, rightIcon;
    private Drawable rightIconDrawable;
    private EditText editText;
    private Context context;
    private int textColor;
    private int hintColor;
    private TextWatcher textWatcher;

    public LoginInputView(Context context) {
        this(context, null);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Called during construction, so an override of getLayoutResId runs before subclass fields
        // are set; its layout must supply ivLeft, etValue and ivRight, which the lookups below
        // cast to ImageView and EditText.
        LayoutInflater.from(context).inflate(getLayoutResId(), this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, WidgetStyleable.loginInputView);
        if (typedArray == null) {
            return;
        }
        leftIcon = (ImageView) findViewById(R.id.ivLeft);
        editText = (EditText) findViewById(R.id.etValue);
        rightIcon = (ImageView) findViewById(R.id.ivRight);

        Drawable leftDrawable = typedArray.getDrawable(1);
        if (leftDrawable != null) {
            leftIcon.setImageDrawable(leftDrawable);
        }

        CharSequence hint = typedArray.getText(0);
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }
        // Both colors fall back to the platform's dark background color when their attributes are
        // missing.
        textColor = typedArray.getColor(6, ContextCompat.getColor(context, android.R.color.background_dark));
        hintColor = typedArray.getColor(5, ContextCompat.getColor(context, android.R.color.background_dark));
        setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        // -1 marks an absent size; a present value arrives already in pixels, which is why
        // setTextSize applies it as COMPLEX_UNIT_PX.
        int textSize = typedArray.getDimensionPixelSize(8, -1);
        if (textSize != -1){
            setTextSize(textSize);
        }

        rightIconDrawable = typedArray.getDrawable(3);
        boolean rightVisible = typedArray.getBoolean(4, true);
        updateRightIcon(rightVisible);

        // The default, InputType.TYPE_CLASS_TEXT, equals 1 and so takes the plain text case;
        // values outside 1 to 7 keep the field's input type from the layout.
        int inputType = typedArray.getInt(7, InputType.TYPE_CLASS_TEXT);
        switch (inputType) {
            case 1:
                setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 2:
                setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 5:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 6:
                setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case 7:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
        // A missing or zero length adds no filter.
        setMaxLength(typedArray.getInt(2, 0));

        typedArray.recycle();
    }

    protected int getLayoutResId() {
        return R.layout.layout_login_input;
    }

    /**
     * Attaches the watcher and keeps it as the one removeTextWatcher will remove; a watcher set
     * earlier stays attached but is no longer remembered.
     */
    public void setTextWatcher(TextWatcher watcher) {
        textWatcher = watcher;
        editText.addTextChangedListener(watcher);
    }

    public void removeTextWatcher() {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout, and the attribute drawable
     * is re-applied on every call, replacing any image set through setRightIcon.
     */
    public final void updateRightIcon(boolean is) {
        rightIcon.setVisibility(is ? VISIBLE : INVISIBLE);
        if (rightIconDrawable != null) {
            rightIcon.setImageDrawable(rightIconDrawable);
        }
    }

    public final void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public final void setHint(int resid) {
        editText.setHint(resid);
    }

    public final void setText(CharSequence text) {
        editText.setText(text);
    }

    public final void setText(int resid) {
        editText.setText(resid);
    }

    public final Editable getText() {
        return editText.getText();
    }

    public final void setLeftIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        leftIcon.setImageDrawable(drawable);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    /**
     * Replaces every existing filter on the field with the single length filter; zero or negative
     * lengths leave the filters unchanged.
     */
    public void setMaxLength(int length){
        if (length <= 0){
            return;
        }
        InputFilter.LengthFilter filterLength = new InputFilter.LengthFilter(length);
        editText.setFilters(new InputFilter[]{filterLength});
    }

    public final void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public final void setTextColor(int color) {
        editText.setTextColor(color);
    }

    /**
     * Takes pixels, not scaled points, so callers holding sp values must convert first.
     */
    public final void setTextSize(float size) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

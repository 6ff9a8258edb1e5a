/*
 * Exposes the name, Celsius-range and Fahrenheit-range TextViews of the item_temperature_introduce
 * layout as final fields, which a generated subclass fills. Each inflate and bind overload passes
 * that layout id to ViewDataBinding.inflateInternal or bind. Overloads without a component take
 * DataBindingUtil.getDefaultComponent and delegate to the deprecated overload that has one. No
 * variables are declared here, so callers write text straight into the fields.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;

public abstract class ItemTemperatureIntroduceBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvRangeC;
    @NonNull
    public final TextView tvRangeF;

    /**
     * The three TextViews arrive in the order name, Celsius range, Fahrenheit range, and a
     * subclass must pass them in that order or the fields get swapped.
     */
    protected ItemTemperatureIntroduceBinding(Object _bindingComponent, View _root,
            int _localFieldCount, TextView tvName, TextView tvRangeC, TextView tvRangeF) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvName = tvName;
        this.tvRangeC = tvRangeC;
        this.tvRangeF = tvRangeF;
    }

    @NonNull
    @Deprecated
    public static ItemTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // This form has no parent, so the result is detached and lacks parent layout params, which
        // list items usually need; the root and attachToRoot overload supplies them.
        return ViewDataBinding.<ItemTemperatureIntroduceBinding>inflateInternal(inflater, R.layout.item_temperature_introduce, null, false, component);
    }

    @NonNull
    public static ItemTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemTemperatureIntroduceBinding>inflateInternal(inflater, R.layout.item_temperature_introduce, root, attachToRoot, component);
    }

    @NonNull
    public static ItemTemperatureIntroduceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemTemperatureIntroduceBinding bind(@NonNull View view,
            @Nullable Object component) {
        // bind looks up the binding for the given view and layout id, and the cast assumes the
        // view came from item_temperature_introduce.
        return (ItemTemperatureIntroduceBinding)bind(component, view, R.layout.item_temperature_introduce);
    }

    @NonNull
    public static ItemTemperatureIntroduceBinding bind(@NonNull View view) {
        // This overload exists so that callers need not pass the default component themselves.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
}

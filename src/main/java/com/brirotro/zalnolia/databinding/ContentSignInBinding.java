/*
 * Holds typed references to the views of the content_sign_in layout and offers static entry points
 * that either inflate that layout or attach to a view that is already inflated. Every factory ends
 * in ViewDataBinding's bind or inflateInternal with R.layout.content_sign_in, and casts the result
 * to this type. That cast only works if the layout id maps to a subclass of this class. Overloads
 * without a component argument fill in DataBindingUtil.getDefaultComponent() and forward to the
 * overloads that take one.
 */
package com.brirotro.zalnolia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.widget.LoginInputView;

@SuppressWarnings("unchecked")
public abstract class ContentSignInBinding extends ViewDataBinding {
  @NonNull
  public final Button btLogin;

  @NonNull
  public final CheckBox cbPrivacy;

  @NonNull
  public final ImageView ivTop;

  /**
   * Declared as a plain View, as tvBottom is, so only View methods can be used on it without a
   * cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final LoginInputView livPass;

  @NonNull
  public final LoginInputView livUsername;

  @NonNull
  public final LinearLayout ll;

  @NonNull
  public final Spinner spArea;

  @NonNull
  public final View tvBottom;

  @NonNull
  public final TextView tvFogot;

  @NonNull
  public final TextView tvPrivacy;

  @NonNull
  public final TextView tvRegiste;

  @NonNull
  public final TextView tvWeChatLogin;

  /**
   * The fields are final, so each view reference is fixed for the life of the binding. A subclass
   * must supply the views in this parameter order, which is alphabetical by field name rather than
   * the order of the layout.
   */
  protected ContentSignInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btLogin, CheckBox cbPrivacy, ImageView ivTop, View line, LoginInputView livPass,
      LoginInputView livUsername, LinearLayout ll, Spinner spArea, View tvBottom, TextView tvFogot,
      TextView tvPrivacy, TextView tvRegiste, TextView tvWeChatLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btLogin = btLogin;
    this.cbPrivacy = cbPrivacy;
    this.ivTop = ivTop;
    this.line = line;
    this.livPass = livPass;
    this.livUsername = livUsername;
    this.ll = ll;
    this.spArea = spArea;
    this.tvBottom = tvBottom;
    this.tvFogot = tvFogot;
    this.tvPrivacy = tvPrivacy;
    this.tvRegiste = tvRegiste;
    this.tvWeChatLogin = tvWeChatLogin;
  }

  @NonNull
  public static ContentSignInBinding bind(@NonNull View view) {
    // Forwards to the two-argument overload with the default component, so a caller never has to
    // pick one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentSignInBinding bind(@NonNull View view, @Nullable Object component) {
    // The library method takes the component first and the view second, which is the reverse of
    // this method's parameters. The cast depends on R.layout.content_sign_in producing a
    // ContentSignInBinding.
    return (ContentSignInBinding)bind(component, view, R.layout.content_sign_in);
  }

  @NonNull
  public static ContentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // Reaches inflateInternal with a null parent and attachToRoot false. The caller must add the
    // returned root view to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // If attachToRoot is true, the inflated content is added to root. If it is false, root only
    // supplies layout parameters, or none at all when it is null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ContentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ContentSignInBinding)inflateInternal(inflater, R.layout.content_sign_in, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ContentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentSignInBinding)inflateInternal(inflater, R.layout.content_sign_in, null, false, component);
  }
}

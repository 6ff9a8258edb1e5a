/*
 * Gives typed access to the three id-bearing views of content_pdf_view: a PDFView from the
 * barteksc pdfviewer library, a CustomToolbar and a TextView for pages. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.content_pdf_view. The bind overloads wrap
 * a view that is already inflated. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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

import com.brirotro.baselibrary.view.CustomToolbar;
import com.brirotro.zalnolia.R;
import com.github.barteksc.pdfviewer.PDFView;

public abstract class ContentPdfViewBinding extends ViewDataBinding {
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final CustomToolbar titleBar;

  @NonNull
  public final TextView tvPage;

  /**
   * The three parameters have distinct types, so a subclass that passes them out of order fails
   * with a ClassCastException at its casts instead of silently swapping fields.
   */
  protected ContentPdfViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PDFView pdfView,
      CustomToolbar titleBar,
      TextView tvPage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pdfView = pdfView;
    this.titleBar = titleBar;
    this.tvPage = tvPage;
  }

  @NonNull
  public static ContentPdfViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and attachToRoot false via the component overload, so the caller must
    // add the returned root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ContentPdfViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentPdfViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params for the inflated view and, when attachToRoot is true, also
    // becomes its parent.
    return (ContentPdfViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_pdf_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ContentPdfViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ContentPdfViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.content_pdf_view, null, false, component);
  }

  public static ContentPdfViewBinding bind(@NonNull View view) {
    // Delegates to the component overload using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentPdfViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated content_pdf_view layout for the id mapping to find
    // its views.
    return (ContentPdfViewBinding)bind(component, view, R.layout.content_pdf_view);
  }
}

package app.mvp;

import android.view.View;

import ld.AdapterItem;

/**
 * ContentView with empty-state toggling, two exposed views and adapter item attachment.
 */
public interface LayoutView extends ContentView {

    void showEmpty();

    void hideEmpty();

    void showLayout();

    View getPrimaryView();

    View getSecondaryView();

     void attachView(AdapterItem adapterItem);
}

package app.mvp;

import android.view.View;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * ContentView with empty-state toggling, two exposed views and adapter item attachment.
 */
public interface LayoutView extends ContentView {

    void showEmpty();

    void hideEmpty();

    void showLayout();

    View getPrimaryView();

    View getSecondaryView();

     void attachView(AbstractFlexibleItem adapterItem);
}

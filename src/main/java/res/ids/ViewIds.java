package res.ids;

import com.brirotro.zalnolia.R;

/**
 * View ids the ui.base screens look up in every layout: the toolbar is the titleBar of each
 * screen, the list views are those of the list screens.
 */
public final class ViewIds {
     public static final int toolbar = R.id.titleBar;
     public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
     public static final int recyclerView = R.id.recyclerView;
     public static final int emptyView = R.id.emptyView;
}

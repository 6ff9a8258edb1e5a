package progress;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirotro.zalnolia.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The progress item at the end of an endless list: a spinner while the next page loads, a retry
 * line once loading failed (a click on it asks for the page again).
 */
public class LoadState extends AbstractFlexibleItem<LoadState.ViewHolder> {

    public enum LoadStateType {
        ON_LOADING,
        ON_ERROR
    }

    private LoadStateType state = LoadStateType.ON_LOADING;

    private FlexibleAdapter<IFlexible> adapter;

    public LoadStateType getState() {
        return state;
    }

    /** Changes the state; a shown item is redrawn at once (call on the main thread). */
    public void setState(LoadStateType state) {
        this.state = state;
        if (adapter != null && adapter.getGlobalPositionOf(this) >= 0) {
            adapter.updateItem(this, null);
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_load_state;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        this.adapter = adapter;
        boolean error = state == LoadStateType.ON_ERROR;
        holder.progressBar.setVisibility(error ? View.GONE : View.VISIBLE);
        holder.message.setText(error ? R.string.load_failed_retry : R.string.loading);
    }

    public static class ViewHolder extends FlexibleViewHolder {
        final ProgressBar progressBar;
        final TextView message;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            progressBar = view.findViewById(R.id.pbLoadState);
            message = view.findViewById(R.id.tvLoadState);
        }
    }
}

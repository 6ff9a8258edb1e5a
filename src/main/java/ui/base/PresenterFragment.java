/*
 * Fragment base that builds its presenter in onCreate and registers it to observe this fragment's
 * Lifecycle. initData and handleArguments go only to the presenter, replacing the superclass
 * versions; permission and activity results reach the presenter before the superclass.
 */
package ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.ViewDataBinding;

import mvp.Presenter;

public abstract class PresenterFragment<V extends ViewDataBinding, P extends Presenter>
        extends DataBindingFragment<V> {

    public P presenter;

    @Override
    public void onCreate(Bundle bundle) {
        presenter = createPresenter();
        super.onCreate(bundle);
        // Observing means the presenter's annotated lifecycle methods run on this fragment's
        // Lifecycle events.
        getLifecycle().addObserver(presenter);
    }

    @Override
    public void initData() {
        presenter.initData();
    }

    @Override
    public void handleArguments(Bundle bundle) {
        presenter.handleArguments(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on each onCreate. It must not return null, because every forwarding method dereferences
     * the presenter.
     */
    public abstract P createPresenter();
}

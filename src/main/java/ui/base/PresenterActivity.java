package ui.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.ViewDataBinding;

import mvp.Presenter;

public abstract class PresenterActivity<V extends ViewDataBinding, P extends Presenter> extends DataBindingActivity<V> {

    protected P presenter;

    @Override
    public void loadData() {
        // BaseActivity.onCreate calls this, so the presenter already exists when it runs.
        presenter.loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the superclass does.
        presenter.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter must exist before the base class hands it the extras
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
        // The observer is added after super.onCreate, so handleExtras and loadData have already
        // run on the presenter by then.
        getLifecycle().addObserver(presenter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter gets permission results first; the base class then forwards them to
        // EasyPermissions when applicable.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public abstract P createPresenter();

    @Override
    public void handleExtras(Bundle extras) {
        presenter.handleExtras(extras);
    }
}

/*
 * Base presenter for sharing screens that receives WeChat open SDK callbacks. Incoming requests
 * are ignored, and each response ends the loading state and then shows a toast for success, user
 * cancel or authorization denial.
 */
package com.brirotro.zalnolia.presenter;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.brirotro.baselibrary.base.MVPBasePresenter;
import com.brirotro.zalnolia.R;

import ui.base.BaseActivity;
import ui.base.BaseFragment;

import app.mvp.ShareView;
import app.mvp.SharePresenting;

public abstract class SharePresenter<V extends ShareView> extends MVPBasePresenter<V>
        implements SharePresenting, IWXAPIEventHandler {

    public SharePresenter(BaseActivity activity) {
        super(activity);
    }

    public SharePresenter(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Requests started from WeChat need no handling in this presenter.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Do Nothing
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Loading is dismissed for every response code, including codes that get no toast.
        view.dismissLoading();
        // Any code other than these three shows no message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                view.showToastRes(R.string.share_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                view.showToastRes(R.string.wx_auth_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                view.showToastRes(R.string.wx_auth_error);
                break;
        }
    }
}

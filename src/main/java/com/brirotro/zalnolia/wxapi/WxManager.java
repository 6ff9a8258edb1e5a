package com.brirotro.zalnolia.wxapi;

import android.content.Context;
import android.content.Intent;

import com.brirotro.zalnolia.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's link to WeChat through the OpenSDK: asks the WeChat app for a sign-in code and hands
 * the answers that reach WXEntryActivity to the handlers added here.
 */
public class WxManager implements IWXAPIEventHandler {
    private static volatile WxManager instance;

    private final IWXAPI api;
    private final Set<IWXAPIEventHandler> handlers = new LinkedHashSet<>();

    private WxManager(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public static WxManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WxManager.class) {
                if (instance == null) {
                    instance = new WxManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean isWxInstalled() {
        return api.isWXAppInstalled();
    }

    /** Opens WeChat to ask the user to let the app read the WeChat account. */
    public boolean sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        return api.sendReq(req);
    }

    /** A handler stays until it is removed; adding the same one again changes nothing. */
    public synchronized void addHandler(IWXAPIEventHandler handler) {
        handlers.add(handler);
    }

    public synchronized void removeHandler(IWXAPIEventHandler handler) {
        handlers.remove(handler);
    }

    /** Called by WXEntryActivity with the intent WeChat started it with. */
    public boolean handleIntent(Intent intent) {
        return api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        for (IWXAPIEventHandler handler : snapshot()) {
            handler.onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        for (IWXAPIEventHandler handler : snapshot()) {
            handler.onResp(baseResp);
        }
    }

    private synchronized IWXAPIEventHandler[] snapshot() {
        return handlers.toArray(new IWXAPIEventHandler[0]);
    }
}

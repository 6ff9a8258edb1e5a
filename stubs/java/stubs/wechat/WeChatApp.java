package stubs.wechat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

/**
 * Stands in for the WeChat app, the host that answers the OpenSDK's sign-in request (which can't
 * be had here). It reads the request the app sent (the intent aimed at WeChat's entry activity),
 * lets its user approve, refuse or cancel, and answers the app's <package>.wxapi.WXEntryActivity
 * through the OpenSDK's own channel, as WeChat does. It plays one WeChat user, with an id of its
 * own; an approved request gets a fresh one-time authorization code that names that user, which the
 * app then trades for the user's account at the cloud (whose stand-in plays WeChat's server too).
 */
public class WeChatApp {
    /** The package and entry activity the OpenSDK sends requests to. */
    public static final String PACKAGE = "com.tencent.mm";
    public static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";

    public enum Choice { APPROVE, DENY, CANCEL }

    private final SecureRandom random = new SecureRandom();
    /** The WeChat user's id (an openid), the same for each of its sign-ins. */
    private final String openId = "o" + randomChars(27);

    /** True for an intent the OpenSDK sent to WeChat. */
    public static boolean isRequest(Intent intent) {
        return intent != null && intent.getComponent() != null
                && PACKAGE.equals(intent.getComponent().getPackageName())
                && ENTRY.equals(intent.getComponent().getClassName());
    }

    /**
     * Answers one request as the user chose; the answer is started with the context (an activity
     * start, as WeChat's is). Returns the code given, or null when none was.
     */
    public String answer(Context context, Intent request, Choice choice) {
        if (!isRequest(request)) {
            throw new IllegalArgumentException("not a WeChat request: " + request);
        }
        Bundle extras = request.getExtras();
        String appPackage = request.getStringExtra(ConstantsAPI.APP_PACKAGE);
        String content = request.getStringExtra(ConstantsAPI.CONTENT);
        if (extras == null || TextUtils.isEmpty(appPackage) || content == null
                || !content.startsWith("weixin://sendreq?appid=")
                || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDAUTH) {
            throw new IllegalArgumentException("not a sign-in request");
        }
        SendAuth.Req req = new SendAuth.Req(extras);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        if (!req.checkArgs()) {
            resp.errCode = BaseResp.ErrCode.ERR_COMM;
        } else if (choice == Choice.CANCEL) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else if (choice == Choice.DENY) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = openId + "-" + randomChars(16);
        }

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // the OpenSDK takes an answer only from an intent that carries this token key
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = appPackage + ".wxapi.WXEntryActivity";
        args.content = content;
        args.bundle = bundle;
        MMessageActV2.send(context, args);
        return resp.code;
    }

    private String randomChars(int length) {
        StringBuilder code = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }
}

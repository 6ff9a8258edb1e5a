package com.brirotro.zalnolia.push.baidu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Baidu Push callbacks; every callback only logs a summary of its arguments and hands it
 * to updateContent.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "MyPushMessageReceiver";

    private void updateContent(Context context, String content) {
        Log.d(TAG, "updateContent");
    }

    /**
     * 绑定结果回调
     *
     * @param context   上下文
     * @param errorCode 状态码
     * @param appId     百度推送平台中注册应用提供的 appId
     * @param userId    注册获取的用户 userId
     * @param channelId 注册获取的用户 channelId
     * @param requestId 请求时提供的 requestId
     */
    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appId + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        // Only errorCode 0 is logged as a successful bind; other codes still reach updateContent.
        if (errorCode == 0) {
            Log.d(TAG, "绑定成功");
        }

        updateContent(context, responseString);
    }

    /**
     * 接收透传消息回调
     *
     * @param context       上下文
     * @param message       推送的消息
     * @param customContent 自定义内容，为 JSON 格式
     */
    @Override
    public void onMessage(Context context, String message, String customContent) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContent;
        Log.d(TAG, messageString);

        // customContent may be empty or null, in which case parsing is skipped.
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                // Malformed JSON is caught and printed, and the message summary is still passed
                // on.
                customJson = new JSONObject(customContent);
                String myvalue = null;
                // isNull is true for both a missing key and a JSON null, so getString runs only
                // for a present, non-null value.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateContent(context, messageString);
    }

    /**
     * 接收通知点击的回调
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为 JSON 格式
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContent)) {
            // Same optional JSON handling as onMessage; a parse failure does not stop
            // updateContent.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateContent(context, notifyString);
    }

    /**
     * 接收通知到达的回调
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为 JSON 格式
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContent) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent;
        Log.d(TAG, notifyString);

        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (!TextUtils.isEmpty(customContent)) {
            // Same handling as onNotificationClicked.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateContent(context, notifyString);
    }

    /**
     * setTags() 的回调函数
     *
     * @param context       上下文
     * @param errorCode     错误码
     * @param successTags   设置成功的 tag
     * @param failTags      设置失败的 tag
     * @param requestId     请求时提供的 requestId
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);
        // Tag callbacks log both lists as given, whether or not errorCode is 0.
        updateContent(context, responseString);
    }

    /**
     * delTags() 的回调函数
     *
     * @param context       上下文
     * @param errorCode     错误码
     * @param successTags   成功删除的 tag
     * @param failTags      删除失败的 tag
     * @param requestId     请求时提供的 requestId
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(TAG, responseString);
        updateContent(context, responseString);
    }

    /**
     * listTags() 的回调函数
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有 tag
     * @param requestId 请求时提供的 requestId
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);
        updateContent(context, responseString);
    }

    /**
     * 解绑结果回调
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param requestId 请求时提供的 requestId
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // As in onBind, only code 0 logs the success line.
        if (errorCode == 0) {
            Log.d(TAG, "解绑成功");
        }
        updateContent(context, responseString);
    }
}

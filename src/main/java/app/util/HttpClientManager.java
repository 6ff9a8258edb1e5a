/*
 * Sends JSON POST requests through one shared client and reports each result on the Android main
 * thread. getInstance lazily creates the single instance, whose constructor builds the client with
 * a hostname check that accepts only "dev.example". postRequest logs the request and routes the
 * response. For URLs containing "/api/license" whose "success" value is "1", the body is cut into
 * 128-byte pieces, each passed to GenerateKap.decrypt, and the results are joined; other URLs pass
 * the body text through. Results reach HttpCallback through notifySuccess or notifyFailure, which
 * post to the main-thread handler.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ihealth.communication.ins.GenerateKap;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import pi.b0_2;
import pi.d0_2;
import pi.g0_2;
import pi.g_2;
import pi.h0_2;
import pi.h_2;
import pi.i0_2;

public class HttpClientManager {

    //单例
    private static volatile HttpClientManager instance;
    //源
    private d0_2 client;
    //UI线程
    private Handler handler;

    //设置请求数据的类型
    public static final b0_2 JSON_MEDIA_TYPE = b0_2.d("application/json; charset=utf-8");
    /**
     * Private so instances come only from getInstance; if building the client throws, the
     * exception is printed and client stays null while handler is already set.
     */
    private HttpClientManager() {

        // Bound to the main looper, so callbacks posted through it run on the UI thread whichever
        // thread delivers the response.
        handler = new Handler(Looper.getMainLooper());
        try {

            //初始化默认对象
            d0_2.b_2 builder = new d0_2.b_2();

            // Three builder settings each get 60 seconds; h installs the hostname check below and
            // b produces the client.
            client = builder
                    .d(60, TimeUnit.SECONDS)
                    .j(60, TimeUnit.SECONDS)
                    .l(60, TimeUnit.SECONDS)
                    .h(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Only the exact host "dev.example" goes on to the platform's default
                            // HttpsURLConnection verifier, which still checks the session against
                            // the name; any other hostname is rejected by returning false.
                            if ("dev.example".equals(hostname)) {
                                return HttpsURLConnection.getDefaultHostnameVerifier()
                                        .verify(hostname, session);
                            }
                            return false;
                        }
                    })
                    .b();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 初始化单例
     */
    public static HttpClientManager getInstance() {
        // Double-checked locking: the outer test keeps later calls lock-free, the inner test stops
        // two threads that both saw null from building two instances, and volatile makes the fully
        // built object visible to other threads.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing when callback is null; the message may itself be null when it comes from an
     * exception without one.
     */
    private void notifyFailure(final HttpCallback callback, final String message){
        if (null != callback){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Same main-thread posting as notifyFailure, but for results.
     */
    private void notifySuccess(final HttpCallback callback,final String result){
        if (null != callback){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    public void postRequest(final String url, String content, final HttpCallback callback) {

        // content is sent as given under JSON_MEDIA_TYPE; nothing here checks that it is valid
        // JSON.
        h0_2 requestBody = h0_2.create(JSON_MEDIA_TYPE, content);

        final g0_2
                request = new g0_2.a_2().p(url).k(requestBody).b();

        LogHelper.info("OkHttpClientManager","request: " + request.toString());
        LogHelper.info("OkHttpClientManager","request: " + url );
        LogHelper.info("OkHttpClientManager","request: " + content);

        // The h_2 object handles the outcome: a receives an IOException and reports its message as
        // a failure, b receives the response.
        client.b(request).J(new h_2() {
            @Override
            public void a(g_2 call, IOException e) {
                notifyFailure(callback, e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void b(g_2 call,i0_2 response) {
                // The body is read only when response.I() returns true; otherwise the failure
                // message is response.J() and the response is closed.
                if (response.I()) {
                    try{
                        // License URLs need the value r returns for "success" to be exactly "1";
                        // otherwise the body text goes to onFailure.
                        if (url.contains("/api/license")){
                            String suc = response.r("success");
                            if (!TextUtils.isEmpty(suc) && suc.equals("1")){
                                //获取返回值
                                byte[] buf = response.a().b();
                                // aaaalen is the read offset, recomputed as 128 times the pieces
                                // done. Example: 300 bytes gives pieces 0–127, 128–255 and 256–299
                                // (44 bytes); aaaalen then becomes 384 and the loop ends. An empty
                                // body skips the loop and reports an empty string.
                                int len = buf.length;
                                int aaaalen = 0;
                                int ii = 0;
                                StringBuilder sb = new StringBuilder();
                                //按128字节分块遍历输入内容
                                while ((len - aaaalen) > 0){
                                    //创建输入数据
                                    byte[] ddd;
                                    //判断长度是否大于128
                                    if ((len - aaaalen) > 128){
                                        ddd = new byte[128];
                                        //赋值
                                        System.arraycopy(buf, aaaalen, ddd, 0, 128);
                                    }
                                    else{
                                        //创建长度
                                        ddd = new byte[len - aaaalen];
                                        //赋值
                                        System.arraycopy(buf, aaaalen, ddd, 0, len - aaaalen);
                                    }
                                    //解密
                                    sb.append(GenerateKap.decrypt(ddd));
                                    //自增
                                    ii++;
                                    //记录
                                    aaaalen = 128 * ii;

                                }
                                notifySuccess(callback,sb.toString());
                            }
                            else{
                                notifyFailure(callback,response.a().N());
                            }
                        }
                        else{
                            // Any other URL passes the body text straight to onSuccess.
                            notifySuccess(callback,response.a().N());
                        }
                    }
                    catch (IOException e){
                        // Read errors and any other exception, including one thrown by decrypt,
                        // end in onFailure with the exception message; IOException is printed,
                        // others are logged as warnings.
                        e.printStackTrace();
                        notifyFailure(callback, e.getMessage());
                    }
                    catch (Exception e){
                        LogHelper.warn("OkHttpClientManager",e.toString());
                        notifyFailure(callback, e.getMessage());
                    }
                } else {
                    notifyFailure(callback, response.J());
                    response.close();
                }



            }
        });
    }



    /**
     * 自定义Callback
     */
    public static abstract class HttpCallback {

        /**
         * Runs on the main thread with the response text.
         */
        public abstract void onSuccess(String result);

        /**
         * Empty by default, so subclasses that ignore failures need not override it.
         */
        public void onFailure(String message) {
        }
    }
}

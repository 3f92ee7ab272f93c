/*
 * Runs on its own thread: it times each ping URL, downloads each download URL to compute a rate,
 * then posts both comma-joined lists with game and device ids to the data-collection endpoint.
 * Both measurements rely on fetch reading the whole body and returning -1 on any failure. The
 * report is always posted, even when every URL failed.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.AsyncHttpResponseHandler;
import com.quadania.mobileappsdk.http.RequestParams;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网速测量：逐个请求 ping 地址计时（毫秒），逐个下载 download 地址计算速率（KB/s），
 * 失败记 -1，结果与 game_id、channel_id、设备号一起上报到数据收集接口
 */
public class NetworkRateMeasureThread extends Thread {

    /**
     * Used for both the connect and the read timeout, and each read may wait this long.
     */
    private static final int TIMEOUT = 10 * 1000;

    private final Activity mActivity;
    private final String[] pingUrls;
    private final String[] downloadUrls;

    public NetworkRateMeasureThread(Activity activity, String[] pingUrls, String[] downloadUrls) {
        this.mActivity = activity;
        this.pingUrls = pingUrls;
        this.downloadUrls = downloadUrls;
    }

    @Override
    public void run() {
        StringBuilder ping = new StringBuilder();
        for (String url : pingUrls) {
            long start = System.currentTimeMillis();
            // Elapsed time covers connecting and reading the full body; an HTTP 400 or higher, or
            // an exception, gives -1 instead of a time.
            long ms = fetch(url) < 0 ? -1 : System.currentTimeMillis() - start;
            ping.append(ping.length() > 0 ? "," : "").append(ms);
        }
        StringBuilder download = new StringBuilder();
        for (String url : downloadUrls) {
            long start = System.currentTimeMillis();
            long bytes = fetch(url);
            // At least 1 ms avoids dividing by zero; e.g. 512000 bytes in 500 ms gives
            // 512000*1000/1024/500 = 1000 KB/s.
            long ms = Math.max(1, System.currentTimeMillis() - start);
            download.append(download.length() > 0 ? "," : "")
                    .append(bytes < 0 ? -1 : bytes * 1000 / 1024 / ms);
        }
        RequestParams params = new RequestParams();
        // Missing preferences come back as "", so these keys are always sent, possibly empty.
        params.put("game_id", ZTSharedPrefs.getString(mActivity, "game_id"));
        params.put("channel_id", ZTSharedPrefs.getString(mActivity, "channel_id"));
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        params.put("ping", ping.toString());
        params.put("download", download.toString());
        ZTLog.i("NetworkRateMeasureThread", "网速上报：" + params.toString());
        new AsyncHttpClient().post(mActivity, ZTConsts.Config.CONFIG_SDK_DATA_COLLECT, params,
                new AsyncHttpResponseHandler());
    }

    /** 读完整个应答，返回字节数；失败返回 -1 */
    private static long fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            try {
                // Checked before getInputStream, which would throw for error codes; status 400 and
                // up counts as failure.
                if (conn.getResponseCode() >= 400) {
                    return -1;
                }
                InputStream in = conn.getInputStream();
                long total = 0;
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    total += n;
                }
                in.close();
                return total;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            ZTLog.e("NetworkRateMeasureThread", "测量失败：" + url + " " + e);
            return -1;
        }
    }
}

/*
 * Retrofit callback that turns a raw string body into one of two outcomes. It calls onSuccess with
 * the body's data field when the code is 0. It calls onError with a numeric code and a message for
 * server errors, unreadable bodies and transport failures. Subclasses implement only those two
 * methods.
 */
package com.example.haixing_driver.http;

import android.text.TextUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HICallback implements Callback<String> {

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (!TextUtils.isEmpty(response.body())) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                // optInt falls back to 0 when code is missing or not numeric, so such a body is
                // passed to onSuccess.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    onSuccess(call, jsonObject.optString("data"));
                } else {
                    onError(call, code, jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(call, 3, "解析数据出现错误！");
            }
        } else {
            // Retrofit leaves body() null for non-2xx responses, so those also end here with code
            // 4.
            onError(call, 4, "服务器返回数据错误！");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        String errMsg = "出现错误，请稍候重试！";

        // SocketTimeoutException and ConnectException are both IOExceptions, so they must be
        // checked before the IOException branch or their messages would never be chosen.
        if (t instanceof SocketTimeoutException) {
            errMsg = "网络连接超时！";
        } else if (t instanceof ConnectException) {
            errMsg = "连接不上服务器，请检查网络链接！";
        } else if (t instanceof IOException) {
            errMsg = "网络出现问题，请稍后重试！";
        }
        onError(call, 2, errMsg);
    }

    /**
     * 请求成功接口调用
     *
     * @param call
     * @param data
     */
    public abstract void onSuccess(Call<String> call, String data);

    /**
     * 请求失败接口调用
     *
     * @param call
     * @param code
     * @param msg
     */
    public abstract void onError(Call<String> call, int code, String msg);
}

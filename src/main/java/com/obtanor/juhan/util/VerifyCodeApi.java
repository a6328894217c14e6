/*
 * Requests an email verification code or an SMS code from the server and reports the outcome to a
 * Handler. Each method serializes its request to JSON and encrypts it, then uses that text both to
 * build the endpoint URL and as the POST body. The reply becomes a Message whose what is 1 with a
 * success text, or -1 with an error text. The caller's Handler receives a message on both paths,
 * including exceptions thrown while preparing the request.
 */
package com.obtanor.juhan.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.SmsRequest;
import com.obtanor.juhan.model.VerifyCodeRequest;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.model.Response;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;

/**
 * 验证码获取处理类
 */

public class VerifyCodeApi {
    /**
     * type and email are copied into the request unchanged. Exceptions thrown while building or
     * sending it are caught below and reported as what -1 with the exception message.
     */
    public static void requestVerifyCode(int type, String email, final Handler target) {
        try {
            VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();
            verifyCodeRequest.setType(type);
            verifyCodeRequest.setEmail(email);
            String body = CryptoUtil.encrypt(JSON.toJSONString(verifyCodeRequest));
            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("app.verify.obtain", body)).upString(body)).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> httpResponse) {
                    super.onError(httpResponse);
                    // Transport errors report -1 with the HTTP message.
                    target.sendMessage(target.obtainMessage(-1, httpResponse.message()));
                }

                @Override
                public void onSuccess(Response<String> httpResponse) {
                    // The HTTP message is the starting result and is replaced only when the body
                    // decrypts to non-empty text. An empty final message means success, so a reply
                    // with no usable body counts as success exactly when the HTTP message is
                    // empty.
                    String message = httpResponse.message();
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        String data = CryptoUtil.decrypt(httpResponse.body());
                        if (!TextUtils.isEmpty(data)) {
                            CommonResponse commonResponse = JSON.parseObject(data, CommonResponse.class);
                            if (commonResponse != null) {
                                // Success requires both flag true and code "200". Otherwise the
                                // error field is preferred, falling back to the message field, and
                                // a null parse result reports a deserialization failure.
                                if (commonResponse.isFlag() && commonResponse.getCode().equals("200")) {
                                    message = null;
                                } else if (TextUtils.isEmpty(commonResponse.getError())) {
                                    message = commonResponse.getMessage();
                                } else {
                                    message = commonResponse.getError();
                                }
                            } else {
                                message = "反序列化对象失败";
                            }
                        }
                    }
                    // Exactly one Message is sent per reply: what 1 with the fixed reminder to
                    // check for the code, or what -1 with the collected error text.
                    Message msg = target.obtainMessage();
                    if (TextUtils.isEmpty(message)) {
                        msg.what = 1;
                        msg.obj = "获取成功，请及时查收处理";
                    } else {
                        msg.what = -1;
                        msg.obj = message;
                    }
                    target.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            target.sendMessage(target.obtainMessage(-1, e.getMessage()));
        }
    }

    public static void requestSmsCode(String phoneNumber, final Handler target) {
        SmsRequest smsRequest = new SmsRequest();
        // The nation code is fixed. The request object is built before the try, but serialization
        // and sending failures inside it reach the Handler as -1.
        smsRequest.setNationCode("86");
        smsRequest.setPhoneNumber(phoneNumber);
        try {
            String body = CryptoUtil.encrypt(JSON.toJSONString(smsRequest));
            ((PostRequest) HttpClient.post(ApiUrlBuilder.buildUrl("sms.send.single", body)).upString(body)).execute(new JsonCallback() {
                @Override
                public void onError(Response<String> httpResponse) {
                    super.onError(httpResponse);
                    target.sendMessage(target.obtainMessage(-1, httpResponse.message()));
                }

                @Override
                public void onSuccess(Response<String> httpResponse) {
                    // Reply handling matches requestVerifyCode. Success comes only from a
                    // decrypted reply with flag true and code "200", or from a reply without a
                    // usable body whose HTTP message is empty.
                    String message = httpResponse.message();
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        String data = CryptoUtil.decrypt(httpResponse.body());
                        if (!TextUtils.isEmpty(data)) {
                            CommonResponse commonResponse = JSON.parseObject(data, CommonResponse.class);
                            if (commonResponse != null) {
                                if (commonResponse.isFlag() && commonResponse.getCode().equals("200")) {
                                    message = null;
                                } else if (TextUtils.isEmpty(commonResponse.getError())) {
                                    message = commonResponse.getMessage();
                                } else {
                                    message = commonResponse.getError();
                                }
                            } else {
                                message = "反序列化对象失败";
                            }
                        }
                    }
                    Message msg = target.obtainMessage();
                    if (TextUtils.isEmpty(message)) {
                        msg.what = 1;
                        msg.obj = "获取成功，请及时查收处理";
                    } else {
                        msg.what = -1;
                        msg.obj = message;
                    }
                    target.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            target.sendMessage(target.obtainMessage(-1, e.getMessage()));
        }
    }
}

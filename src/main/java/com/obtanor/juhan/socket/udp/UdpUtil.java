/*
 * Process-wide holder of a UDP client and the logged-in user's identity, used to send packets
 * tagged with numeric codes. connect copies company, user, name and device from the login token
 * and starts the client. Each send method then checks client and drops its packet while client is
 * null, and stop sends an offline packet and clears both client and handler. The fetch methods
 * post an encrypted JSON request over HTTP, decrypt the reply, and derive a sheet id or receiver
 * ids from its rows, which they pass to sendSheet. Identity fields are read when each packet is
 * built, not when a request starts.
 */
package com.obtanor.juhan.socket.udp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.App;
import com.obtanor.juhan.config.AppSession;
import com.obtanor.juhan.config.AppGlobals;
import com.obtanor.juhan.util.CryptoUtil;
import com.obtanor.juhan.util.NetworkErrors;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.SheetRequest;
import com.obtanor.juhan.model.bean.DatabaseData;
import com.obtanor.juhan.model.bean.GpsLatLng;
import com.obtanor.sdk.net.http.HttpClient;
import com.obtanor.sdk.net.http.callback.JsonCallback;
import com.obtanor.sdk.xhttp.okgo.request.PostRequest;
import com.obtanor.sdk.xutil.ApiUrlBuilder;
import com.obtanor.sdk.xutil.DataUtil;
import com.obtanor.sdk.xutil.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class UdpUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UdpUtil instance;
    /**
     * The identity fields hold 0 or null until connect copies them from the login token, and any
     * packet built before then carries those defaults.
     */
    private long companyId;
    private long userId;
    private String userName;
    private String deviceId;
    /**
     * Null means not connected; the send methods test it and send nothing while it is null.
     */
    private UdpSocketClient client;
    private UdpMessageHandler handler;

    public static UdpUtil getInstance() {
        if (instance == null) {
            synchronized (UdpUtil.class) {
                // The check is repeated under the lock, so two threads that both saw null create
                // only one instance.
                if (instance == null) {
                    instance = new UdpUtil();
                }
            }
        }
        return instance;
    }

    public void sendOffline() {
        if (client != null) {
            try {
                // Uses code 2 with the stored identity and no receivers. A send failure is logged,
                // not thrown.
                UdpPacket packet = new UdpPacket(2,
                        deviceId,
                        companyId,
                        userId,
                        0,
                        null);
                client.sendPacket(packet);
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
        }
    }

    /**
     * Requires a login token. An existing handler and client are reused, and the client is
     * started only when it is not already running.
     */
    public void connect() {
        companyId = App.getLoginToken().getCompanyId();
        userId = App.getLoginToken().getUserId();
        userName = App.getLoginToken().getUserName();
        deviceId = App.getLoginToken().getDeviceId();
        // The client is built with the handler, so the handler has to exist first.
        if (handler == null) {
            handler = new UdpMessageHandler();
        }
        if (client == null) {
            client = new UdpSocketClient(handler);
        }
        if (client != null) {
            if (!client.running) {
                client.start();
            }
        }
    }

    public void startIfLoggedIn() {
        // The only entry here that checks for a login token before reading it.
        if (App.getLoginToken() != null) {
            connect();
            sendOnline();
        }
    }

    public void sendOnline() {
        // Without a connection this goes through startIfLoggedIn, which connects and calls back
        // here. That second call finds client and handler set and sends the packet. Without a
        // token, nothing is sent.
        if (handler == null || client == null) {
            startIfLoggedIn();
        } else {
            if (client != null) {
                // companyId is refreshed from the token on each send, while userId and deviceId
                // keep the values from connect.
                companyId = App.getLoginToken().getCompanyId();
                UdpPacket packet = new UdpPacket(1,
                        deviceId,
                        companyId,
                        userId,
                        0,
                        null);
                client.sendPacket(packet);
            }
        }
    }

    public void stop() {
        if (client != null) {
            // The flag is cleared before sendOffline, which still needs the client. Client and
            // handler are nulled last so the next connect builds fresh ones.
            client.running = false;
            try {
                sendOffline();
                client.stop();
            } catch (Exception e) {
                NetworkErrors.logException(e);
            }
            client = null;
            handler = null;
        }
    }

    public void fetchSheetOwner(long sheetId) {
        // The request's status is fixed at 1002, and the packet sent from the reply uses the same
        // value.
        SheetRequest request = new SheetRequest();
        request.setCompanyId(companyId);
        request.setSheetId(sheetId);
        request.setSheetStatus(1002L);
        // The same encrypted string is given to the URL builder and sent as the JSON body.
        String encrypted = CryptoUtil.encrypt(JSON.toJSONString(request));
        String url = ApiUrlBuilder.buildUrl("biz.sheet.owner", encrypted);
        try {
            PostRequest postRequest = HttpClient.post(url);
            postRequest.upJson(encrypted);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onSuccess(com.obtanor.sdk.xhttp.okgo.model.Response<String> httpResponse) {
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        String json = CryptoUtil.decrypt(httpResponse.body());
                        CommonResponse response = JSON.parseObject(json, CommonResponse.class);
                        // The result code is compared as the string "200". Any other code, an
                        // empty body or an empty first row sends nothing.
                        if (response != null && response.getCode().equals("200")) {
                            List<DatabaseData> list = AppSession.parseList(response.getResult(), DatabaseData.class);
                            if (list != null && list.size() > 0) {
                                DatabaseData data = list.get(0);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    // Only the first value of the first row is used as the
                                    // receiver id.
                                    long receiverId = DataUtil.toLong(data.list.get(0));
                                    if (receiverId <= 0) return;
                                    List<Long> receivers = new ArrayList<>();
                                    receivers.add(userId);
                                    // The sender is always a receiver. For userId 5 and receiverId
                                    // 9 the list is [5, 9]; for receiverId 5 it is only [5].
                                    if (receiverId != userId) {
                                        receivers.add(receiverId);
                                    }
                                    // stop() may have nulled client before the reply arrives, in
                                    // which case sendSheet sends nothing.
                                    sendSheet(companyId,
                                            userId,
                                            sheetId,
                                            1002,
                                            0,
                                            0,
                                            receivers);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    public void sendLocation(long receiverId) {
        if (client != null) {
            // Runs off the calling thread. The UDP packet to receiverId is sent even when the HTTP
            // post throws, since that exception is only logged, unless stop() dropped the client
            // meanwhile.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The coordinates are read from AppGlobals when the task runs, not when
                    // sendLocation is called.
                    GpsLatLng latLng = new GpsLatLng();
                    latLng.setLat(AppGlobals.latitude);
                    latLng.setLng(AppGlobals.longitude);
                    String body = CryptoUtil.encrypt(JSON.toJSONString(latLng));
                    String url = ApiUrlBuilder.buildUrl("gps.location.update", body);
                    try {
                        PostRequest postRequest = HttpClient.post(url);
                        postRequest.upJson(body);
                        // The response to this post is not read; only a thrown exception is
                        // handled.
                        postRequest.execute();
                    } catch (Exception e) {
                        NetworkErrors.logException(e);
                    }
                    // Double-brace initialisation: an anonymous ArrayList subclass that holds just
                    // receiverId.
                    List<Long> receivers = new ArrayList<Long>() {{
                        add(receiverId);
                    }};
                    UdpPacket packet = new UdpPacket(6,
                            companyId,
                            userId,
                            0,
                            receivers);
                    // Copied to a local so the null test and the send use the same reference, even
                    // if stop() clears the field on another thread.
                    UdpSocketClient current = client;
                    if (current != null) {
                        current.sendPacket(packet);
                    }
                }
            });
        }
    }

    /**
     * The parameters shadow the fields, so the packet carries whatever ids the caller passed.
     * Nothing is sent when client is null or receivers is null or empty.
     */
    private void sendSheet(long companyId, long userId, long sheetId, int sheetStatus, long sheetType, int cmd, List<Long> receivers) {
        if (client != null && receivers != null && receivers.size() > 0) {
            UdpPacket packet = new UdpPacket(3,
                    companyId,
                    userId,
                    sheetId,
                    sheetStatus,
                    sheetType,
                    cmd,
                    receivers);
            client.sendPacket(packet);
        }
    }

    public void fetchMaxSheetId(long bizTypeId, long sheetType, boolean fast, List<Long> receivers) {
        SheetRequest request = new SheetRequest();
        request.setCompanyId(companyId);
        request.setBizTypeId(bizTypeId);
        request.setUserId(userId);
        String encrypted = CryptoUtil.encrypt(JSON.toJSONString(request));
        String url = ApiUrlBuilder.buildUrl("biz.sheet.maxid", encrypted);
        try {
            PostRequest postRequest = HttpClient.post(url);
            postRequest.upJson(encrypted);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onSuccess(com.obtanor.sdk.xhttp.okgo.model.Response<String> httpResponse) {
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        String json = CryptoUtil.decrypt(httpResponse.body());
                        CommonResponse response = JSON.parseObject(json, CommonResponse.class);
                        // Unlike the other fetch methods, this one needs both isFlag() and the
                        // code "200" in the reply.
                        if (response != null && response.isFlag() && response.getCode().equals("200")) {
                            List<DatabaseData> list = AppSession.parseList(response.getResult(), DatabaseData.class);
                            if (list != null && list.size() > 0) {
                                DatabaseData data = list.get(0);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    long sheetId = DataUtil.toLong(data.list.get(0));
                                    // The HTTP request is made even when receivers is empty, but
                                    // its result is then dropped here.
                                    if (receivers != null && receivers.size() > 0) {
                                        // fast maps to cmd 3 and otherwise to 0, the same mapping
                                        // sendSheetStatus uses. The status here is 1001.
                                        int cmd = fast ? 3 : 0;
                                        sendSheet(companyId, userId, sheetId, 1001, sheetType, cmd, receivers);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    public void sendSheetStatus(long companyId, long userId, long sheetId, boolean fast, List<Long> receivers) {
        // Sends at once, with no HTTP request, using status 1002 and sheet type 0.
        int cmd = fast ? 3 : 0;
        sendSheet(companyId, userId, sheetId, 1002, 0, cmd, receivers);
    }

    public void fetchReceivers(long sheetId) {
        SheetRequest request = new SheetRequest();
        request.setCompanyId(companyId);
        request.setSheetId(sheetId);
        String encrypted = CryptoUtil.encrypt(JSON.toJSONString(request));
        String url = ApiUrlBuilder.buildUrl("biz.sheet.receivers", encrypted);
        try {
            PostRequest postRequest = HttpClient.post(url);
            postRequest.upJson(encrypted);
            postRequest.execute(new JsonCallback() {
                @Override
                public void onSuccess(com.obtanor.sdk.xhttp.okgo.model.Response<String> httpResponse) {
                    if (!TextUtils.isEmpty(httpResponse.body())) {
                        String json = CryptoUtil.decrypt(httpResponse.body());
                        CommonResponse response = JSON.parseObject(json, CommonResponse.class);
                        if (response != null && response.getCode().equals("200")) {
                            List<DatabaseData> list = AppSession.parseList(response.getResult(), DatabaseData.class);
                            if (list != null && list.size() > 0) {
                                // Takes the first value of every row and skips null rows, empty
                                // rows and null values. For rows [7], [] and [9] the receivers are
                                // [7, 9].
                                List<Long> receivers = new ArrayList<>();
                                for (DatabaseData data : list) {
                                    if (data != null && data.list != null && data.list.size() > 0) {
                                        Object obj = data.list.get(0);
                                        if (obj != null) {
                                            receivers.add(DataUtil.toLong(obj));
                                        }
                                    }
                                }
                                // Sent with status 1003, and only when at least one id was found.
                                if (receivers.size() > 0) {
                                    sendSheet(companyId,
                                            userId,
                                            sheetId,
                                            1003,
                                            0,
                                            0,
                                            receivers);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            NetworkErrors.logException(e);
        }
    }

    public void sendIds(List<Long> ids) {
        if (client != null) {
            // Sends a code 7 packet with the ids list as given; nothing here checks that list for
            // null or emptiness.
            UdpPacket packet = new UdpPacket(7,
                    companyId,
                    userId,
                    2,
                    ids);
            client.sendPacket(packet);
        }
    }

    public void sendPosition(double latitude, double longitude, long receiverId) {
        if (client != null) {
            List<Long> receivers = null;
            // A receiverId of 0 or less leaves receivers null rather than an empty list.
            if (receiverId > 0) {
                receivers = new ArrayList<Long>() {{
                    add(receiverId);
                }};
            }
            UdpPacket packet = new UdpPacket(1L,
                    7,
                    companyId,
                    userId,
                    userName,
                    latitude,
                    longitude,
                    receivers);
            client.sendPacket(packet);
        }
    }

    public void broadcastPosition(double latitude, double longitude) {
        if (client != null) {
            // Same packet shape as sendPosition, but with code 10 and receivers always null.
            List<Long> receivers = null;
            UdpPacket packet = new UdpPacket(1L,
                    10,
                    companyId,
                    userId,
                    userName,
                    latitude,
                    longitude,
                    receivers);
            client.sendPacket(packet);
        }
    }

    public void sendCommand(int command, long sheetId, List<Long> receivers, String content) {
        if (client != null) {
            // Like sendOnline, this refreshes companyId from the login token before building the
            // packet, so a token has to exist whenever client is set.
            companyId = App.getLoginToken().getCompanyId();
            UdpPacket packet = new UdpPacket(13,
                    command,
                    companyId,
                    userId,
                    sheetId,
                    receivers,
                    content);
            client.sendPacket(packet);
        }
    }
}

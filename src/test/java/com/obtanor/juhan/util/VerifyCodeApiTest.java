/*
 * Runs VerifyCodeApi.requestVerifyCode against a local JDK HttpServer. The server records each
 * request's query and body and answers with the encrypted reply the test has set. The app's result
 * comes back as a Message on a Handler of the main looper. AppConfig.appUrl is pointed at the
 * server's free port before each test, and request sets the reply, calls the API and runs the main
 * looper until a message arrives.
 */
package com.obtanor.juhan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.model.VerifyCodeRequest;
import com.obtanor.sdk.base.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The verify-code request through the app's HTTP layer, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerifyCodeApiTest {
    private HttpServer server;
    /**
     * Read by the server thread when a request arrives, so request sets it before calling the API.
     */
    private String reply;
    /**
     * Each entry is the query, one space, and the raw body.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when appUrl is built.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getQuery() + " " + read(exchange.getRequestBody()));
            // The reply is encrypted the way the app reads server replies, and its byte length is
            // the exact content length.
            byte[] body = CryptoUtil.encrypt(reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppConfig.appUrl = "http://localhost:" + server.getAddress().getPort() + "/api/app";
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void encryptedRequestAndSuccessfulReply() throws Exception {
        Message message = request(reply(true, "200", null));

        // what 1 is success; the query starts with the method name and an s parameter, and the
        // body decrypts to the request with type 2 and the email given.
        assertEquals(1, message.what);
        // The limit of 2 keeps any spaces inside the body in the second part.
        String[] call = received.get(0).split(" ", 2);
        assertTrue(call[0].startsWith("t=app.verify.obtain&s="));
        VerifyCodeRequest sent = JSON.parseObject(CryptoUtil.decrypt(call[1]), VerifyCodeRequest.class);
        assertEquals("a@b.cn", sent.getEmail());
        assertEquals(2, sent.getType());
    }

    @Test
    public void replyWithFalseFlagOrAnotherCodeIsNoSuccess() throws Exception {
        // Both a false flag and a code other than 200 give what -1, with the server's message as
        // obj.
        Message refused = request(reply(false, "200", "邮箱未注册"));
        assertEquals(-1, refused.what);
        assertEquals("邮箱未注册", refused.obj);

        Message otherCode = request(reply(true, "500", "服务器错误"));
        assertEquals(-1, otherCode.what);
        assertEquals("服务器错误", otherCode.obj);
    }

    private static String reply(boolean flag, String code, String msg) {
        CommonResponse response = new CommonResponse();
        response.setFlag(flag);
        response.setCode(code);
        response.setMessage(msg);
        return JSON.toJSONString(response);
    }

    private Message request(String answer) throws Exception {
        reply = answer;
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, since the looper recycles the original after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        VerifyCodeApi.requestVerifyCode(2, "a@b.cn", handler);
        // Up to 100 rounds of 50 ms, about five seconds: each round sleeps while the network
        // thread works, then runs the main looper so posted messages are delivered; if none
        // arrives, get(0) throws.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return messages.get(0);
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}

// Stand-in for the app's backend (not available here): one call of the app's API.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obtanor.juhan.model.CommonResponse;
import com.obtanor.juhan.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One POST to ApiUrlBuilder's URL: the apiType (t), the body (CryptoUtil text, a literal, a raw
 * file or multipart parts) and the user named by the Basic Authorization header that App.login
 * sets, when the name and password hash match a user.
 */
public class Call {

    /** One part of a multipart body. */
    public static class Part {
        public String name;
        public String fileName;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final State state;
    public final String apiType;
    public final Map<String, String> query;
    public final String contentType;
    public final byte[] body;
    /** "http://host:port" as the app addressed this server. */
    public final String base;
    /** The login name of the Basic header, whether or not it matched. */
    public final String loginName;
    /** The matching user, or null. */
    public final State.User user;

    public Call(State state, String query, String contentType, String authorization, String host, byte[] body) {
        this.state = state;
        this.query = parseQuery(query);
        this.apiType = this.query.get("t");
        this.contentType = contentType == null ? "" : contentType;
        this.body = body;
        this.base = "http://" + host;
        String name = null;
        State.User found = null;
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            if (colon >= 0) {
                name = pair.substring(0, colon);
                State.User candidate = state.userByLogin(name);
                if (candidate != null && candidate.pwd.equals(pair.substring(colon + 1))) {
                    found = candidate;
                }
            }
        }
        this.loginName = name;
        this.user = found;
    }

    /** The body as the app sent it, as text. */
    public String raw() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The decrypted body text. */
    public String text() {
        return CryptoUtil.decrypt(raw());
    }

    /** The decrypted body as JSON (fastjson reads unquoted Long map keys too). */
    public JSONObject json() {
        JSONObject json = JSON.parseObject(text());
        return json == null ? new JSONObject() : json;
    }

    public <T> T body(Class<T> type) {
        return JSON.parseObject(text(), type);
    }

    public boolean isMultipart() {
        return contentType.startsWith("multipart/");
    }

    /** The parts of a multipart body, in order. */
    public List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Part part = new Part();
            part.name = headerParam(head, "name");
            part.fileName = headerParam(head, "filename");
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    public CommonResponse ok(Object result) {
        return ok(result, null);
    }

    public CommonResponse ok(Object result, String message) {
        CommonResponse response = new CommonResponse();
        response.setFlag(true);
        response.setCode("200");
        response.setMessage(message);
        response.setResult(result);
        response.setAffected(result == null ? 0 : 1);
        return response;
    }

    /** A refusal: flag false, code "200", the message for the user. */
    public CommonResponse fail(String message) {
        CommonResponse response = new CommonResponse();
        response.setFlag(false);
        response.setCode("200");
        response.setMessage(message);
        return response;
    }

    private static String headerParam(String head, String name) {
        String key = " " + name + "=\"";
        int at = head.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = head.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = head.indexOf('"', at + key.length());
        return new String(head.substring(at + key.length(), end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}

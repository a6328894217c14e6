// Stand-in for the app's backend (not available here): the HTTP API and the UDP relay.
package server;

import com.alibaba.fastjson.JSON;
import com.obtanor.juhan.model.BaseResponse;
import com.obtanor.juhan.util.CryptoUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The app's backend, standing in on this machine: POST /api/app and /api/service with ?t=apiType
 * answer through the ApiHandler registered for that apiType; other paths (downloads, pages)
 * through the HttpHandler registered for their prefix. Each API class registers its own
 * handlers in a static register(StandInServer) method listed in MODULES.
 */
public class StandInServer {

    /** The API classes; each later piece of the app adds its class here. */
    private static final List<Consumer<StandInServer>> MODULES = Arrays.asList(
            AccountApi::register,
            SheetApi::register,
            OrgApi::register,
            PaperApi::register,
            SettingsApi::register,
            MineApi::register);

    private final State state;
    private final Map<String, ApiHandler> handlers = new LinkedHashMap<>();
    private final Map<String, HttpHandler> paths = new LinkedHashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private UdpRelay udp;

    public StandInServer() throws IOException {
        this(new State(Data.load()));
    }

    public StandInServer(State state) {
        this.state = state;
        for (Consumer<StandInServer> module : MODULES) {
            module.accept(this);
        }
    }

    /** Registers the answer to one apiType. */
    public void on(String apiType, ApiHandler handler) {
        handlers.put(apiType, handler);
    }

    /** Registers the answer to the requests whose path starts with the prefix (GET pages, files). */
    public void onPath(String prefix, HttpHandler handler) {
        paths.put(prefix, handler);
    }

    /** Starts both on the loopback address; a port of 0 takes a free one. */
    public synchronized void start(int httpPort, int udpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        udp = new UdpRelay(state);
        udp.start(udpPort);
        log("listening: http " + getHttpPort() + ", udp " + getUdpPort());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (udp != null) {
            udp.stop();
            udp = null;
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getUdpPort() {
        return udp.getPort();
    }

    public State getState() {
        return state;
    }

    /** The apiTypes received so far, in order. */
    public List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public int count(String apiType) {
        return Collections.frequency(getCalls(), apiType);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(exchange);
                return;
            }
            for (Map.Entry<String, HttpHandler> entry : paths.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    entry.getValue().handle(exchange);
                    return;
                }
            }
            log(exchange.getRequestMethod() + " " + path + ": not found");
            send(exchange, 404, "text/plain", new byte[0]);
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange) throws Exception {
        Call call = new Call(state, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("Host"),
                Call.readAll(exchange.getRequestBody()));
        ApiHandler handler = handlers.get(call.apiType);
        if (handler == null) {
            log(call.apiType + ": no such apiType");
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BaseResponse reply;
        synchronized (state) {
            reply = handler.handle(call);
        }
        log(call.apiType + (call.user != null ? " (user " + call.user.id + ")" : "") + ": "
                + (reply.isFlag() ? "ok" : "refused: " + reply.getMessage()));
        send(exchange, 200, "text/plain;charset=utf-8",
                CryptoUtil.encrypt(JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8));
        calls.add(call.apiType);
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The server's log (standing in for the mail and SMS gateways too). */
    public static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    /** Starts on the ports of juhan.server.port (8080) and juhan.udp.port (9099) until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(Integer.parseInt(System.getProperty("juhan.server.port", "8080")),
                Integer.parseInt(System.getProperty("juhan.udp.port", "9099")));
        Thread.currentThread().join();
    }
}

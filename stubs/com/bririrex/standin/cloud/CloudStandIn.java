/*
 * Stand-in for the maker's cloud server (sign-in, user query and config, statistics uploads,
 * app and firmware update information, feedback). It is NOT the real service: a small HTTP
 * server on 127.0.0.1 that answers the paths of ServerApiV1/ServerApiV2 the way the app's code
 * reads them, keeps what it is sent in memory so tests can read it back, and serves the update
 * list from a JSON file or string it is given. Point the app at it with the system property
 * vyou.cloud.url (ServerApiPre), e.g. -Dvyou.cloud.url=http://127.0.0.1:18090.
 *
 * Run alone: java com.bririrex.standin.cloud.CloudStandIn [port] [update-info.json]
 */
package com.bririrex.standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class CloudStandIn implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** The error the real cloud gives for a wrong sign-in (ServerUtils reads error_code). */
    public static final int ERR_LOGIN = 7340034;
    public static final int SESSION_TIMEOUT_S = 1800;

    private final HttpServer server;
    /** loginName -> password; user ids are positions + 1. */
    private final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<String> userNames = Collections.synchronizedList(new ArrayList<String>());
    /** Sessions handed out by GET /v1/login, and the user each is signed in as (or null). */
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    /** Every statistics body received, by path ("app/count", "app/status", "dev/status", "function"). */
    private final Map<String, List<String>> statistics = Collections.synchronizedMap(new HashMap<String, List<String>>());
    private final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> feedbackMsgs = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AtomicLong ids = new AtomicLong(1);
    private volatile String updateInfo = "[]";
    /** The configuration /v1/user/config hands out (AccountService.queryConfig reads it). */
    private final Map<String, Object> userConfig = Collections.synchronizedMap(new HashMap<String, Object>());

    private CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        userConfig.put("storySubmitPeriod", 60);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one). */
    public static CloudStandIn start(int port) throws IOException {
        CloudStandIn s = new CloudStandIn(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        if (args.length > 1) {
            s.setUpdateInfo(new File(args[1]));
        }
        System.out.println("cloud stand-in at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addUser(String loginName, String password) {
        if (!passwords.containsKey(loginName)) {
            userNames.add(loginName);
        }
        passwords.put(loginName, password);
    }

    /** The update list, a JSON array of {type, model, version, des, url, file_size, md5}. */
    public void setUpdateInfo(String jsonArray) throws JSONException {
        updateInfo = new JSONArray(jsonArray).toString();
    }

    public void setUpdateInfo(File file) throws IOException, JSONException {
        setUpdateInfo(new String(Files.readAllBytes(file.toPath()), UTF8));
    }

    /** A reply of the support team, handed out by /v1/feedback/replys. */
    public void addReply(long feedbackId, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", ids.getAndIncrement());
        o.put("feedbackId", feedbackId);
        o.put("msg", msg);
        o.put("commitDate", System.currentTimeMillis());
        replies.add(o);
    }

    /** The bodies received for a statistics path ("app/count", "app/status", "dev/status", "function"). */
    public List<String> getStatistics(String kind) {
        List<String> list = statistics.get(kind);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public List<JSONObject> getFeedbacks() {
        return new ArrayList<JSONObject>(feedbacks);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = read(ex.getRequestBody());
            if (path.equals("/v1/login")) {
                login(ex, method, body);
            } else if (path.equals("/v1/logout")) {
                String session = session(ex);
                if (session != null) {
                    sessions.put(session, null);
                }
                send(ex, 200, "{}");
            } else if (path.startsWith("/micro/v2/statistic/")) {
                keepStatistic(path.substring("/micro/v2/statistic/".length()), body);
                send(ex, 200, "{\"error_code\":0}");
            } else if (path.equals("/v1/statistic/function")) {
                keepStatistic("function", body);
                send(ex, 200, "{\"error_code\":0}");
            } else if (path.equals("/v1/update/info")) {
                send(ex, 200, updateInfo);
            } else if (path.startsWith("/v1/user/config/")) {
                send(ex, 200, new JSONObject(userConfig).toString());
            } else if (path.startsWith("/v1/feedback")) {
                feedback(ex, method, path, body);
            } else if (path.matches("/v1/user/\\d+")) {
                queryUser(ex, Integer.parseInt(path.substring("/v1/user/".length())));
            } else {
                send(ex, 404, "{\"error_code\":404,\"error_info\":\"no such path\"}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error_code\":500,\"error_info\":\"" + e + "\"}");
        }
    }

    private void login(HttpExchange ex, String method, String body) throws Exception {
        if (method.equals("GET")) {
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, null);
            ex.getResponseHeaders().add("session", session);
            send(ex, 200, "{}");
            return;
        }
        String session = session(ex);
        Map<String, String> form = parseForm(body);
        String name = form.get("username");
        String pwd = form.get("password");
        if (session == null || !sessions.containsKey(session) || name == null
                || pwd == null || !pwd.equals(passwords.get(name))) {
            send(ex, 401, "{\"error_code\":" + ERR_LOGIN + ",\"error_info\":\"login failed\"}");
            return;
        }
        sessions.put(session, name);
        JSONObject o = new JSONObject();
        o.put("user_id", String.valueOf(userNames.indexOf(name) + 1));
        o.put("session_timeout", String.valueOf(SESSION_TIMEOUT_S));
        send(ex, 200, o.toString());
    }

    private void queryUser(HttpExchange ex, int id) throws Exception {
        String session = session(ex);
        if (id < 1 || id > userNames.size() || session == null || sessions.get(session) == null) {
            send(ex, 403, "{\"error_code\":403,\"error_info\":\"not signed in\"}");
            return;
        }
        String name = userNames.get(id - 1);
        JSONObject o = new JSONObject();
        o.put("loginName", name);
        o.put("name", name);
        o.put("lastLoginDate", System.currentTimeMillis());
        o.put("grade", new JSONObject().put("level", 1));
        send(ex, 200, o.toString());
    }

    private void feedback(HttpExchange ex, String method, String path, String body) throws Exception {
        if (path.equals("/v1/feedback") && method.equals("POST")) {
            JSONObject fb = new JSONObject(body);
            long id = ids.getAndIncrement();
            fb.put("id", id);
            feedbacks.add(fb);
            send(ex, 200, new JSONObject().put("id", id).toString());
        } else if (path.equals("/v1/feedback/msg") && method.equals("POST")) {
            JSONObject msg = new JSONObject(body);
            long id = ids.getAndIncrement();
            msg.put("id", id);
            feedbackMsgs.add(msg);
            send(ex, 200, new JSONObject().put("id", id).toString());
        } else if (path.equals("/v1/feedback/msg/status")) {
            send(ex, 200, "{}");
        } else if (path.equals("/v1/feedback/list")) {
            send(ex, 200, new JSONArray(getFeedbacks()).toString());
        } else if (path.equals("/v1/feedback/replys")) {
            send(ex, 200, new JSONArray(new ArrayList<JSONObject>(replies)).toString());
        } else if (path.matches("/v1/feedback/\\d+/msgs")) {
            long id = Long.parseLong(path.split("/")[3]);
            JSONArray arr = new JSONArray();
            for (JSONObject m : new ArrayList<JSONObject>(feedbackMsgs)) {
                if (m.optLong("feedbackId") == id) {
                    arr.put(m);
                }
            }
            send(ex, 200, arr.toString());
        } else if (path.matches("/v1/feedback/\\d+")) {
            long id = Long.parseLong(path.substring("/v1/feedback/".length()));
            for (JSONObject fb : getFeedbacks()) {
                if (fb.optLong("id") == id) {
                    send(ex, 200, fb.toString());
                    return;
                }
            }
            send(ex, 404, "{\"error_code\":404,\"error_info\":\"no such feedback\"}");
        } else {
            send(ex, 404, "{\"error_code\":404,\"error_info\":\"no such path\"}");
        }
    }

    private void keepStatistic(String kind, String body) {
        synchronized (statistics) {
            List<String> list = statistics.get(kind);
            if (list == null) {
                list = new ArrayList<String>();
                statistics.put(kind, list);
            }
            list.add(body);
        }
    }

    /** The session of the request's JSESSIONID cookie, or null. */
    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("JSESSIONID=")) {
                return part.substring("JSESSIONID=".length());
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

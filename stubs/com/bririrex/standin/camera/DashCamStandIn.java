/*
 * Stand-in for the dash cam (a device on its own Wi-Fi). It is NOT the camera's firmware: a small
 * server on 127.0.0.1 that speaks the protocol the app's own transport defines (AbsApi command
 * names, RemoteOptor/HttpTransport's JSON dialect, DevApiTypeMgr's URL prefix, NetworkContast's
 * ports) and answers from its own state:
 *  - HTTP: POST/GET /vcam/cmd.cgi?cmd=NAME with a JSON body, answered {"errcode": n, "data": ...};
 *    the log-on sequence with a session cookie that can expire (errcode 1996488765; commands that
 *    change the camera also need DEV_LOGIN_AUTH on the session), general
 *    params query/save, SD-card format, event/file list and delete, snapshot, playback list,
 *    date/time and Wi-Fi account changes (kept), reboot (every session ends), factory reset
 *    (params back to their first values),
 *    MAIL_CMD (queued push messages), ADAS state; GET /NAME serves the files of its folder, with
 *    Range.
 *  - TCP control port: NUL-ended JSON push messages {"msgid", "data"} (pushQuick).
 *  - TCP AV port: a raw H.264 stream from the file it is given, played over and over while the
 *    client stays (a camera's live view does not end by itself).
 * Point the app at it with -Dvyou.cam.ip=127.0.0.1 -Dvyou.cam.httpPort=.. -Dvyou.cam.ctrlPort=..
 * -Dvyou.cam.avPort=.. (NetworkContast); every HTTP request of the app, NetworkMgr's identity probe
 * too, goes to NetworkContast.HTTP_PORT.
 *
 * Run alone: java com.bririrex.standin.camera.DashCamStandIn folder [httpPort ctrlPort avPort [h264File]]
 */
package com.bririrex.standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class DashCamStandIn implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int ERR_SESSION_TIMEOUT = 1996488765;
    public static final int ERR_AUTH_REFUSED = 1996488784;
    public static final int ERR_UNKNOWN_CMD = 4113;
    public static final int ERR_BAD_PARAM = 4115;
    /** Commands answered without a session. */
    private static final Set<String> OPEN_CMDS = new HashSet<String>(Arrays.asList(
            "API_GetBaseInfo", "G_DEV_TYPE", "DEV_LOGIN_SESSION_REQ",
            "DEV_SET_ADAS_STATE", "DEV_SET_ADAS_SWITCH", "DEV_GET_ADAS_STATE", "DEV_GET_ADAS_SWITCH"));
    /** Commands that change the camera: they need a logged-on (DEV_LOGIN_AUTH) session. */
    private static final Set<String> AUTH_CMDS = new HashSet<String>(Arrays.asList(
            "DEV_GENERAL_SAVE_PARAM", "DEV_SDCARD_FORMAT", "RES_EVENT_DEL", "DEV_REBOOT", "DEV_REBOOT_WIFI",
            "DEV_RESET_FACTORY", "DEV_LOGIN_MODIFY_AUTH_USER", "DEV_LOGIN_MODIFY_AUTH_PWD"));

    // identity
    public volatile String model = "BelteTix mini";
    public volatile String uuid = "00:11:22:33:44:55";
    public volatile String sn = "SN-STANDIN-0001";
    public volatile String version = "3.1.5.1";
    public volatile String mfgr = "vyou";
    public volatile boolean legal = true;
    /** When false, DEV_LOGIN_AUTH is refused (errcode 1996488784). */
    public volatile boolean acceptLogin = true;
    /** Speed of file downloads in bytes per second, as over the camera's Wi-Fi; 0: no limit. */
    public volatile int fileBytesPerSecond = 0;

    private final File folder;
    private final Map<String, Object> params = Collections.synchronizedMap(new HashMap<String, Object>());
    /** The params as the camera left the factory (DEV_RESET_FACTORY). */
    private final Map<String, Object> firstParams;
    /** Date, time and time zone the phone set; the Wi-Fi account (username, password) it changed. */
    private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());
    /** session id -> time it expires (ms); authenticated sessions are in authed. */
    private final Map<String, Long> sessions = Collections.synchronizedMap(new HashMap<String, Long>());
    private final Set<String> authed = Collections.synchronizedSet(new HashSet<String>());
    private volatile long sessionTimeoutMs = 30 * 60 * 1000;
    private final List<JSONObject> mailBox = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every command received, in order ("NAME body"). */
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean recording = true;
    private volatile String adasEnable = "off";
    private volatile String adasSupply = "on";
    /** The stream the AV side is set to: "live" or "playback" (LIVE_PLAYBACK_SWITCH). */
    private volatile String liveMode = "live";
    private volatile File h264File;

    private HttpServer http;
    private ServerSocket ctrlServer;
    private ServerSocket avServer;
    private final List<Socket> ctrlClients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean running;

    public DashCamStandIn(File folder) {
        this.folder = folder;
        folder.mkdirs();
        params.put("osd_switch", "on");
        params.put("default_user", "null");
        params.put("parking_power_mgr", 0);
        params.put("power_guard_value", "mid");
        params.put("gsensor_mode", 1);
        params.put("mic_switch", "on");
        params.put("parking_mode_switch", "off");
        params.put("parking_status", "normal");
        params.put("ai_algorithm_switch", "on");
        params.put("ai_algorithm_sensitivity", "low");
        params.put("timelapse_rec_switch", "off");
        params.put("record_status", "on");
        params.put("fm_channel", 885);
        params.put("image_quality", "high");
        params.put("video_download_mode", "single");
        params.put("record_resolution", "1080P");
        params.put("event_before_time", 10);
        params.put("event_after_time", 10);
        params.put("wifi_relationship", "na");
        params.put("wifi_location", "na");
        firstParams = new HashMap<String, Object>(params);
    }

    /** Starts the three servers on 127.0.0.1; a port of 0 takes a free one. */
    public synchronized DashCamStandIn start(int httpPort, int ctrlPort, int avPort) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this);
        http.start();
        ctrlServer = new ServerSocket(ctrlPort, 4, lo);
        avServer = new ServerSocket(avPort, 4, lo);
        running = true;
        startAcceptor(ctrlServer, false);
        startAcceptor(avServer, true);
        return this;
    }

    public synchronized void stop() {
        running = false;
        if (http != null) {
            http.stop(0);
        }
        closeQuietly(ctrlServer);
        closeQuietly(avServer);
        synchronized (ctrlClients) {
            for (Socket s : ctrlClients) {
                closeQuietly(s);
            }
            ctrlClients.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "dashcam-files");
        int hp = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int cp = args.length > 2 ? Integer.parseInt(args[2]) : 9998;
        int ap = args.length > 3 ? Integer.parseInt(args[3]) : 9999;
        DashCamStandIn cam = new DashCamStandIn(folder);
        if (args.length > 4) {
            cam.setH264File(new File(args[4]));
        }
        cam.start(hp, cp, ap);
        System.out.println("dash cam stand-in: http " + cam.getHttpPort() + ", ctrl " + cam.getCtrlPort()
                + ", av " + cam.getAvPort() + ", files " + folder.getAbsolutePath());
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getCtrlPort() {
        return ctrlServer.getLocalPort();
    }

    public int getAvPort() {
        return avServer.getLocalPort();
    }

    public File getFolder() {
        return folder;
    }

    public void setH264File(File f) {
        h264File = f;
    }

    /** Ends every session: the next command gets the session-expired code. */
    public void expireSessions() {
        sessions.clear();
        authed.clear();
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public List<String> getCommands() {
        synchronized (commands) {
            return new ArrayList<String>(commands);
        }
    }

    /** Queues a message for the next MAIL_CMD poll. */
    public void pushMail(String msgid, JSONObject data) throws JSONException {
        mailBox.add(new JSONObject().put("msgid", msgid).put("data", data.toString()));
    }

    /** Sends a message to every client of the control port: JSON ended by a NUL byte. */
    public int pushQuick(String msgid, JSONObject data) throws JSONException {
        byte[] msg = (new JSONObject().put("msgid", msgid).put("data", data.toString()).toString() + "\0")
                .getBytes(UTF8);
        int sent = 0;
        synchronized (ctrlClients) {
            for (Socket s : new ArrayList<Socket>(ctrlClients)) {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(msg);
                    out.flush();
                    sent++;
                } catch (IOException e) {
                    ctrlClients.remove(s);
                    closeQuietly(s);
                }
            }
        }
        return sent;
    }

    /** Number of clients on the control port now. */
    public int getCtrlClientCount() {
        return ctrlClients.size();
    }

    // ---- TCP ports

    private void startAcceptor(final ServerSocket server, final boolean av) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = server.accept();
                        if (av) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    streamH264(s);
                                }
                            }, "dashcam-av").start();
                        } else {
                            ctrlClients.add(s);
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, av ? "dashcam-av-accept" : "dashcam-ctrl-accept");
        t.setDaemon(true);
        t.start();
    }

    private void streamH264(Socket s) {
        File f = h264File;
        try {
            if (f != null && f.isFile()) {
                OutputStream out = s.getOutputStream();
                InputStream in = new FileInputStream(f);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while (running) {
                        n = in.read(buf);
                        if (n == -1) {
                            // the file again, a little later
                            out.flush();
                            in.close();
                            Thread.sleep(200);
                            in = new FileInputStream(f);
                            continue;
                        }
                        out.write(buf, 0, n);
                    }
                    out.flush();
                } catch (InterruptedException e) {
                    // stopped
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            closeQuietly(s);
        }
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/vcam/cmd.cgi".equals(path)) {
                handleCmd(ex);
            } else {
                serveFile(ex, path.substring(1));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private void handleCmd(HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        String cmd = query == null ? "" : query.replaceFirst("^cmd=", "").replaceAll("&.*", "");
        String bodyText = new String(readAll(ex.getRequestBody()), UTF8).trim();
        commands.add(cmd + " " + bodyText);
        JSONObject body = bodyText.startsWith("{") ? new JSONObject(bodyText) : new JSONObject();
        String session = sessionOf(ex.getRequestHeaders().getFirst("Cookie"));
        if (!OPEN_CMDS.contains(cmd) && !isSessionValid(session, AUTH_CMDS.contains(cmd))) {
            answer(ex, ERR_SESSION_TIMEOUT, new JSONObject());
            return;
        }
        if (session != null && isSessionValid(session, false)) {
            // every command of a live session keeps it alive
            sessions.put(session, System.currentTimeMillis() + sessionTimeoutMs);
        }
        JSONObject data = new JSONObject();
        int err = 0;
        switch (cmd) {
            case "API_GetBaseInfo":
                // the probe's data is JSON text
                answerRaw(ex, new JSONObject().put("errcode", 0).put("data", identity().toString()));
                return;
            case "G_DEV_TYPE":
                data.put("mfgr", mfgr).put("model", model).put("devType", 1);
                break;
            case "DEV_LOGIN_SESSION_REQ":
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, System.currentTimeMillis() + sessionTimeoutMs);
                ex.getResponseHeaders().add("Set-Cookie", "session=" + sid + "; Path=/");
                data.put("session", sid);
                break;
            case "DEV_LOGIN_AUTH":
                if (acceptLogin) {
                    authed.add(session);
                } else {
                    err = ERR_AUTH_REFUSED;
                }
                break;
            case "DEV_LOGOUT":
                sessions.remove(session);
                authed.remove(session);
                break;
            case "DEV_GET_VERSION":
                data.put("version", version);
                break;
            case "DEV_GET_BASE_INFO":
                data = identity();
                break;
            case "DEV_QUERY_UPDATE_SOURCE":
                data.put("update_source", model);
                break;
            case "LIVE_VIDEO_CAP_REQ":
                data.put("wifiMode", 1).put("isSuportSmallStream", false).put("networkType", 0)
                        .put("networkMode", 0).put("curStreamType", 0).put("avPort", getAvPort());
                break;
            case "DEV_GET_CAM_WIFI_CAPACITY":
                data.put("wifi_mode", 1);
                break;
            case "DEV_GENERAL_QUERY_PARAM":
                JSONArray keys = body.optJSONArray("keys");
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    Object v = params.get(keys.optString(i));
                    if (v != null) {
                        data.put(keys.optString(i), v);
                    }
                }
                break;
            case "DEV_GENERAL_SAVE_PARAM":
                if (body.length() == 0) {
                    err = ERR_BAD_PARAM;
                }
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, body.get(k));
                    if ("record_status".equals(k)) {
                        recording = "on".equals(body.optString(k));
                    }
                }
                break;
            case "DEV_RECORD_STATUS_QUERY":
                data.put("record_status", recording ? "on" : "off");
                break;
            case "DEV_SDCARD_FORMAT":
                for (File f : listFiles()) {
                    f.delete();
                }
                break;
            case "API_GetStorageInfo":
            case "DEV_SDCARD_STATUS_QUERY":
                data.put("sdcard_status", "ok").put("total_size", folder.getTotalSpace())
                        .put("free_size", folder.getUsableSpace());
                break;
            case "RES_EVENT_QUERY":
            case "RES_EVENT_QUERY_REAR":
                JSONArray list = new JSONArray();
                for (File f : listFiles()) {
                    list.put(new JSONObject().put("name", f.getName()).put("size", f.length()));
                }
                data.put("list", list);
                break;
            case "RES_EVENT_DEL":
                JSONArray files = body.optJSONArray("files");
                for (int i = 0; files != null && i < files.length(); i++) {
                    File f = new File(folder, new File(files.optString(i)).getName());
                    if (!f.isFile() || !f.delete()) {
                        err = ERR_BAD_PARAM;
                    }
                }
                break;
            case "LIVE_CAPTURE_IMG":
                data.put("name", capture().getName());
                break;
            case "LIVE_MODE_QUERY":
                data.put("mode", liveMode);
                break;
            case "LIVE_PLAYBACK_SWITCH":
                if ("live".equals(body.optString("switch")) || "playback".equals(body.optString("switch"))) {
                    liveMode = body.optString("switch");
                } else {
                    err = ERR_BAD_PARAM;
                }
                break;
            case "LIVE_PLAYBACK_QUERY":
                data.put("list", playbackList());
                break;
            case "MAIL_CMD":
                JSONArray msgs = new JSONArray();
                synchronized (mailBox) {
                    for (JSONObject m : mailBox) {
                        msgs.put(m);
                    }
                    mailBox.clear();
                }
                data.put("msg", msgs);
                break;
            case "DEV_SET_ADAS_STATE":
            case "DEV_SET_ADAS_SWITCH":
                adasEnable = body.optString("adas_enable", adasEnable);
                break;
            case "DEV_GET_ADAS_STATE":
                data.put("adas_supply", adasSupply);
                break;
            case "DEV_GET_ADAS_SWITCH":
                data.put("adas_enable", adasEnable);
                break;
            case "DEV_SET_DATE":
            case "DEV_SET_TIME":
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String k = it.next();
                    settings.put(k, body.get(k));
                }
                break;
            case "DEV_LOGIN_MODIFY_AUTH_USER":
                // {"username", "password"} (the router's account change) or {"value": name}
                settings.put("username", body.optString("username", body.optString("value")));
                if (body.has("password")) {
                    settings.put("password", body.optString("password"));
                }
                break;
            case "DEV_LOGIN_MODIFY_AUTH_PWD":
                settings.put("password", body.optString("value"));
                break;
            case "DEV_REBOOT":
                // the camera restarts: this answer is the last of every session
                expireSessions();
                break;
            case "DEV_RESET_FACTORY":
                synchronized (params) {
                    params.clear();
                    params.putAll(firstParams);
                }
                recording = "on".equals(firstParams.get("record_status"));
                break;
            case "DEV_HEARTBEAT":
            case "DEV_SEND_LOGON_INFO":
            case "DEV_QUERY_RUN_TIME":
            case "DEV_QUERY_TrackInfo":
            case "DEV_GET_MODULE_STATE":
            case "DEV_GET_TEST_DATE":
            case "LIVE_VIDEO_CAP_SET":
            case "DEV_GET_EQUIPFMAUDIOLOOP":
                break;
            default:
                err = ERR_UNKNOWN_CMD;
                break;
        }
        answer(ex, err, data);
    }

    private JSONObject identity() throws JSONException {
        return new JSONObject().put("model", model).put("uuid", uuid).put("sn", sn).put("macaddr", uuid)
                .put("version", version).put("legal", legal ? "1" : "0");
    }

    private static String sessionOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("session=")) {
                return p.substring("session=".length());
            }
        }
        return null;
    }

    /** A known, unexpired session; logged-on unless needAuth is false. */
    private boolean isSessionValid(String session, boolean needAuth) {
        if (session == null) {
            return false;
        }
        Long until = sessions.get(session);
        if (until == null || until < System.currentTimeMillis()) {
            sessions.remove(session);
            authed.remove(session);
            return false;
        }
        return !needAuth || authed.contains(session);
    }

    /** The camera's files: photos and videos, without thumbnails and part files. */
    private List<File> listFiles() {
        List<File> rst = new ArrayList<File>();
        File[] all = folder.listFiles();
        if (all == null) {
            return rst;
        }
        Arrays.sort(all);
        for (File f : all) {
            String n = f.getName();
            if (f.isFile() && !n.startsWith(".") && !n.contains("_T.") && !n.contains("_thumb")) {
                rst.add(f);
            }
        }
        return rst;
    }

    private JSONArray playbackList() throws JSONException {
        JSONArray list = new JSONArray();
        for (File f : listFiles()) {
            String n = f.getName().toLowerCase(Locale.US);
            if (!(n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".ts"))) {
                continue;
            }
            long start = timeOfName(f.getName());
            if (start <= 0) {
                start = f.lastModified() / 1000;
            }
            list.put(new JSONObject().put("name", f.getName()).put("start", start).put("end", start + 60)
                    .put("ratio", 1).put("size", f.length()));
        }
        return list;
    }

    private static long timeOfName(String name) {
        for (String part : name.replaceAll("\\..*$", "").split("_")) {
            if (part.matches("\\d{14}")) {
                try {
                    return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(part).getTime() / 1000;
                } catch (Exception e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /** Takes a picture: a new JPEG in the folder, named by the time. */
    private File capture() throws IOException {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg";
        File f = new File(folder, name);
        for (int i = 1; f.exists(); i++) {
            f = new File(folder, name.replace(".jpg", "_" + i + ".jpg"));
        }
        // The snapshot is a generated 160x90 colour ramp, not a frame of what a camera sees: red
        // rises from left to right, green from top to bottom, and blue stays fixed.
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                img.setRGB(x, y, (x * 255 / 160) << 16 | (y * 255 / 90) << 8 | 0x40);
            }
        }
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** GET /name: the file, whole or by "Range: bytes=a-b". */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(folder, new File(name).getName());
        if (name.isEmpty() || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
            return;
        }
        long len = f.length();
        long from = 0;
        long to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            from = ab[0].isEmpty() ? 0 : Long.parseLong(ab[0]);
            if (ab.length > 1 && !ab[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(ab[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            partial = true;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.getResponseHeaders().add("Content-Type", contentType(f.getName()));
        ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        OutputStream out = ex.getResponseBody();
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(from);
            byte[] buf = new byte[16384];
            long left = to - from + 1;
            while (left > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
                int bps = fileBytesPerSecond;
                if (bps > 0) {
                    Thread.sleep(n * 1000L / bps);
                }
            }
        } catch (IOException e) {
            // the client closed early
        } catch (InterruptedException e) {
            // stopped
        } finally {
            raf.close();
            closeQuietly(out);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private void answer(HttpExchange ex, int errcode, JSONObject data) throws IOException, JSONException {
        answerRaw(ex, new JSONObject().put("errcode", errcode).put("data", data));
    }

    private void answerRaw(HttpExchange ex, JSONObject rsp) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", rsp.toString().getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}

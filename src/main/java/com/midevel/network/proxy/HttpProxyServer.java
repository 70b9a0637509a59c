/*
 * Runs a single local HTTP proxy on the loopback address and keeps its state in static fields.
 * startProxy binds a server socket on a free port and creates a ProxyHandler that owns the cache
 * folder and a map of ProxyTask objects. It then starts a thread that hands each accepted socket
 * to an HttpProxySocket on the shared cached thread pool. obtainProxyTask creates or reuses the
 * task for a real URL, and HttpProxySocket later finds it by name through the handler. stopProxy
 * invalidates every task, deletes the cache folder and closes the server socket.
 */
package com.midevel.network.proxy;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyServer {
    private static final String TAG = "HttpProxyServer";
    private static ProxyHandler handler;
    private static ServerSocket mServerSocket;
    /**
     * Shared with HttpProxyThread, which also submits its read tasks here.
     */
    static ExecutorService executor = Executors.newCachedThreadPool();

    private HttpProxyServer() {
    }

    public static synchronized void startProxy(String folder, final int cacheNumber) {
        // Returns without change while a handler is running, so repeated calls keep the same port
        // and tasks.
        if (handler != null && handler.isRunning()) {
            return;
        }

        try {
            InetAddress iNetAddress = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            mServerSocket = new ServerSocket(0, 0, iNetAddress);
            final String proxyUri = "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/";

            handler = new ProxyHandler(folder, proxyUri, cacheNumber);

            final Thread dt = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Closing mServerSocket in stopProxy makes accept throw; the exception is
                    // logged and the loop then ends because isRunning is false.
                    while (handler.isRunning()) {
                        try {
                            Socket socket = mServerSocket.accept();
                            if (handler.isRunning() && socket != null) {
                                HttpProxySocket rs = new HttpProxySocket(handler, socket);
                                executor.execute(rs);
                            }
                        } catch (Throwable e) {
                            VLog.e(TAG, e);
                        }
                    }
                }
            }, "HttpProxyServer.Socket.accept");
            dt.start();

        } catch (Throwable e) {
            // stopProxy returns at once when no handler was created.
            stopProxy();
            VLog.e(TAG, e);
        }
    }

    public static synchronized void stopProxy() {
        if (handler == null || !handler.isRunning()) {
            return;
        }
        handler.stop();
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    }

    public static ProxyTask getTaskByProxyname(String proxyName) {
        if (handler == null) {
            return null;
        }
        return handler.getProxyInfo(proxyName);
    }

    public static synchronized ProxyTask obtainProxyTask(String realurl) {
        if (handler == null || !handler.isRunning() || TextUtils.isEmpty(realurl)) {
            return null;
        }
        return handler.createProxyInfo(realurl);
    }


    public static class ProxyHandler {
        private String folderPath = null;
        private String proxyUri = null;
        private boolean isRunning = false;
        private int cacheNumber = 0;
        private HashMap<String, ProxyTask> proxyMap = new HashMap<String, ProxyTask>();

        private ProxyHandler(String folder, String proxyUri, int cacheNumber) {
            // The trailing slash lets folderPath + id form a file path.
            folderPath = folder.endsWith("/") ? folder : (folder + "/");
            this.proxyUri = proxyUri;
            this.cacheNumber = cacheNumber;
            isRunning = true;

            // Each start empties the cache folder, so files from an earlier run are not reused.
            FileUtils.DeleteFolder(folder, null);
            FileUtils.createIfNoExists(folder);
        }

        /**
         * The MD5 of the real URL is the task id, so the same URL maps to the same task and
         * re-enables it. The task's proxy URL is proxyUri + id, and its cache file is folderPath +
         * id.
         */
        private ProxyTask createProxyInfo(String realurl) {
            String id = MD5Utils.md5hash(realurl);
            synchronized (proxyMap) {
                ProxyTask pi = proxyMap.get(id);
                if (pi != null) {
                    pi.setEnable(true);
                    return pi;
                }
                pi = new ProxyTask(realurl, id, proxyUri + id, folderPath + id);
                proxyMap.put(id, pi);
                return pi;
            }
        }

        private void stop() {
            isRunning = false;
            synchronized (proxyMap) {
                Collection<ProxyTask> proxyInfos = proxyMap.values();
                for (ProxyTask proxyInfo : proxyInfos) {
                    proxyInfo.setValid(false);
                }
                proxyMap.clear();
                FileUtils.DeleteFolder(folderPath, null);
            }
        }

        public void cleanTasks() {
            synchronized (proxyMap) {
                List<ProxyTask> ovalues = new ArrayList<ProxyTask>(proxyMap.values());
                // Once there are more than cacheNumber tasks, the sorted list's first cacheNumber
                // are kept: with cacheNumber 5 and 7 tasks, 5 stay and 2 go.
                if (ovalues.size() > cacheNumber) {
                    // ProxyTask's natural order decides which tasks are kept, and contains below
                    // relies on its equals.
                    Collections.sort(ovalues);
                    List<ProxyTask> values = ovalues.subList(0, cacheNumber);
                    Iterator<Map.Entry<String, ProxyTask>> iterator = proxyMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, ProxyTask> entry = iterator.next();
                        ProxyTask value = entry.getValue();
                        // Each task dropped here is invalidated and its cache file deleted.
                        if (!values.contains(value)) {
                            iterator.remove();
                            value.setValid(false);
                            FileUtils.deleteFile(value.proxyFilePath);
                        }
                    }
                }
            }
        }

        public boolean isRunning() {
            return isRunning;
        }

        public ProxyTask getProxyInfo(String id) {
            synchronized (proxyMap) {
                return proxyMap.get(FileUtils.getFileName(id));
            }
        }

    }

}

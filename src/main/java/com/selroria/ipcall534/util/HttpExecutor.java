/*
 * Sends form-encoded HTTP GET or POST requests to a host and path collected by its Builder, with
 * retries and redirect handling, and reports the outcome both as a returned Result and through a
 * Listener callback. post and get call tryExecute, which pairs writeRequestData (connect and send,
 * repeated up to tryTimes with growing pauses) with readResponseData (status check and body read).
 * A 301 or 302 replaces hostUrl in the shared Params, so later requests from the same executor go
 * to the new host. When Wi-Fi is off and a system proxy host exists, requests go to the proxy and
 * carry the real host in an X-Online-Host header.
 */
package com.selroria.ipcall534.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpExecutor {
    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String DEFAULT_CHARSET = "utf-8";
    /**
     * Default listener that ignores the result, so post and get can always call params.listener
     * when no listener was set.
     */
    static Listener EMPTY_LISTENER = new Listener() {
        public void OnResponse(boolean success, byte[] content) {
        }
    };
    /**
     * Holds all request state, including hostUrl, which tryExecute overwrites when it follows a
     * redirect.
     */
    Params params;

    /**
     * Thrown by readResponseData on 301 or 302 so tryExecute can read the Location header and try
     * again.
     */
    static class HttpRedirectException extends Exception {
        int respCode = 0;

        public HttpRedirectException(int code) {
            super("redirect:" + code);
            respCode = code;
        }
    }

    public static class Builder {
        Params params = new Params();

        public Builder(Context ctx) {
            params.ctx = ctx;
        }

        public Builder setHostUrl(String url) {
            params.hostUrl = url;
            return this;
        }

        public Builder setDosqlUrl(String url) {
            params.dosqlUrl = url;
            return this;
        }

        /**
         * Values below 1 are ignored and the default of 3 attempts stays.
         */
        public Builder setTryTimes(int tryTimes) {
            if (tryTimes >= 1) {
                params.tryTimes = tryTimes;
            }
            return this;
        }

        public Builder setResponseListener(Listener listener) {
            params.listener = listener;
            return this;
        }

        /**
         * Pairs are appended without any encoding and joined with "&"; a pair with a null or empty
         * name or value is skipped. Example: addRequest("a", "1") then addRequest("b", "2") gives
         * "a=1&b=2".
         */
        public Builder addRequest(String request, String content) {
            if (request == null || request.length() <= 0 || content == null || content.length() <= 0) {
                return this;
            }
            if (params.request.length() > 0) {
                params.request += "&";
            }
            params.request += request + "=" + content;
            return this;
        }

        public HttpExecutor create() {
            return params.apply(new HttpExecutor());
        }
    }

    static class Params {
        Context ctx = null;
        String hostUrl = "";
        String dosqlUrl = "";
        String request = "";
        Listener listener = EMPTY_LISTENER;
        int tryTimes = 3;

        /**
         * The executor keeps this Params object itself, not a copy, so builder setters called
         * after create() still change that executor.
         */
        HttpExecutor apply(HttpExecutor executor) {
            executor.params = this;
            return executor;
        }
    }

    public static class Result {
        public boolean success;
        public byte[] response;

        public Result(boolean suc, byte[] resp) {
            this.success = suc;
            this.response = resp;
        }
    }

    /**
     * The body is the joined request string encoded as UTF-8. If the first response text contains
     * hostUrl, the request is sent once more and the second response is used. On failure, response
     * holds the exception message bytes, or an empty array if there is no message. The listener
     * gets the same values that are returned.
     */
    public Result post() {
        boolean success = true;
        byte[] response = null;
        try {
            response = tryExecute(POST, params.request.getBytes(DEFAULT_CHARSET));
            if (isChinaMobileChargeHint(new String(response))) {
                response = tryExecute(POST, params.request.getBytes(DEFAULT_CHARSET));
            }

        } catch (Exception e) {
            success = false;
            String hintStr = e.getMessage();
            if (hintStr != null) {
                response = hintStr.getBytes();
            } else {
                response = "".getBytes();
                Log.i("tryExecute", "零字符的.getBytes()" + "".getBytes());
            }
        }
        params.listener.OnResponse(success, response);
        return new Result(success, response);
    }

    /**
     * Unlike post, a failure leaves response null, or holding the first response if only the
     * repeated request failed.
     */
    public Result get() {
        boolean success = true;
        byte[] response = null;
        try {
            response = tryExecute(GET, null);
            if (isChinaMobileChargeHint(new String(response))) {
                response = tryExecute(GET, null);
            }
        } catch (Exception e) {
            success = false;
        }
        params.listener.OnResponse(success, response);
        return new Result(success, response);
    }

    /**
     * Makes up to three rounds, and only a followed redirect starts another one. Any exception
     * other than IOException or a redirect is wrapped in an IOException. A round that ends without
     * a body (redirect not followed, or three redirects) ends in the empty-response exception.
     */
    private byte[] tryExecute(String method, byte[] postMsg) throws IOException, HttpRedirectException {
        byte[] respMsg = null;
        HttpURLConnection conn = null;
        for (int i = 0; i < 3; i++) {
            boolean followRedirect = false;
            try {
                conn = writeRequestData(method, postMsg);
                respMsg = readResponseData(conn);
                break;
            } catch (HttpRedirectException e) {
                // The catch runs before the finally block, so the headers are read while conn is
                // still open. Three spellings of the header name are tried in turn.
                String newUrl = conn.getHeaderField("Location");
                if (Strings.isEmpty(newUrl)) {
                    newUrl = conn.getHeaderField("location");
                }
                if (Strings.isEmpty(newUrl)) {
                    newUrl = conn.getHeaderField("LOCATION");
                }
                // Another round starts only when the location differs from the current host;
                // otherwise the loop ends with respMsg still null.
                if (Strings.notEquals(newUrl, params.hostUrl)) {
                    params.hostUrl = newUrl;
                    followRedirect = true;
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                Log.e("tryExecute", e.toString());
                e.printStackTrace();
                throw new IOException(e.toString());
            } finally {
                closeQuietly(conn);
            }
            if (!followRedirect) {
                break;
            }
        }
        if (respMsg == null || respMsg.length <= 0) {
            throw new IOException("Empty Response Message!");
        }
        return respMsg;
    }

    private boolean isChinaMobileChargeHint(String content) {
        return content != null && content.length() > 0 && content.indexOf(params.hostUrl) != -1;
    }

    /**
     * Makes up to tryTimes attempts and pauses i+1 seconds after each failed one. Example: with
     * tryTimes 3 and two failures, it waits 1000 ms, then 2000 ms, then makes the last attempt. No
     * pause follows the last attempt.
     */
    private HttpURLConnection writeRequestData(String method, byte[] postMsg) throws IOException {
        HttpURLConnection conn = null;
        boolean sendSuc = true;
        for (int i = 0; i < params.tryTimes; i++) {
            conn = null;
            try {
                if (postMsg == null) {
                    conn = newConnection(method, 0);
                } else {
                    conn = newConnection(method, postMsg.length);
                }
                sendSuc = tryWriteRequestData(conn, postMsg);
            } catch (IOException e) {
                sendSuc = false;
                closeQuietly(conn);
            }
            // Stops on success, on the last attempt, or when the thread is interrupted; sleep
            // restores the interrupt flag so this check can see it.
            if (sendSuc || i + 1 >= params.tryTimes || Thread.currentThread().isInterrupted()) {
                break;
            }
            closeQuietly(conn);
            sleep((i + 1) * 1000);
        }
        if (!sendSuc || conn == null) {
            throw new IOException("Send Request Fail");
        }
        return conn;
    }

    /**
     * Connects directly when Wi-Fi is on or no proxy host is set. Otherwise the URL points at the
     * proxy (port 80 when the port is -1) and the real host goes in X-Online-Host. Both connect
     * and read time out after 60 seconds.
     */
    private HttpURLConnection newConnection(String method, int msgLen) throws IOException {
        String proxyHost = Proxy.getDefaultHost();
        HttpURLConnection conn;
        if (isWifiOn() || proxyHost == null) {
            String reqUrl = "http://" + params.hostUrl + "/" + params.dosqlUrl;
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
        } else {
            int proxyPort = Proxy.getDefaultPort();
            if (proxyPort == -1) {
                proxyPort = 80;
            }
            String reqUrl = "http://" + proxyHost + ":" + proxyPort + "/" + params.dosqlUrl;
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestProperty("X-Online-Host", params.hostUrl);
        }
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (Strings.equals(POST, method)) {
            conn.setRequestProperty("Content-Length", Integer.toString(msgLen));
        }
        if (Strings.equals(method, POST)) {
            conn.setDoOutput(true);
        }
        conn.setDoInput(true);
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        // Only POST sets the method; GET relies on HttpURLConnection's default method.
        if (Strings.equals(method, POST)) {
            conn.setRequestMethod(method);
        }
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * CONNECTING counts as on, as well as CONNECTED.
     */
    private boolean isWifiOn() {
        boolean flag = false;
        ConnectivityManager conMan = (ConnectivityManager) params.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Connects and, for POST, writes the whole body. An IOException gives false instead of being
     * thrown, and the output stream is always closed.
     */
    private boolean tryWriteRequestData(HttpURLConnection conn, byte[] postMsg) {
        OutputStream os = null;
        boolean sendSuc = true;
        try {
            conn.connect();
            if (postMsg != null) {
                os = conn.getOutputStream();
                os.write(postMsg);
            }
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(os);
        }
        return sendSuc;
    }

    /**
     * An interrupt ends the pause early and sets the flag again so the retry loop stops.
     */
    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Throws a redirect exception for 301 or 302 and an IOException for any other status but 200.
     * The body is decoded to text and then turned back into bytes with the platform default
     * charset.
     */
    private byte[] readResponseData(HttpURLConnection conn) throws HttpRedirectException, IOException {
        int respCode = conn.getResponseCode();
        Log.i("xieyi", "获得服务器响应时间=======》");
        String response;
        if (respCode == HttpURLConnection.HTTP_MOVED_PERM || respCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            throw new HttpRedirectException(respCode);
        }

        if (respCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("response code is:" + respCode);
        }

        InputStream is = null;
        try {
            is = conn.getInputStream();
            response = toString(is);
        } catch (IOException e) {
            throw e;
        } finally {
            closeQuietly(is);
        }
        return response.getBytes();
    }

    /**
     * Reads one character at a time with the platform default charset until end of stream, then
     * closes the reader.
     */
    private static String toString(InputStream is) throws IOException {
        StringBuffer buf = new StringBuffer();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(is);
            int c;
            while ((c = reader.read()) != -1) {
                buf.append((char) c);
            }
        } finally {
            closeQuietly(reader);
        }
        return buf.toString();
    }

    /**
     * Each closeQuietly overload accepts null and swallows any error from closing.
     */
    static void closeQuietly(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
            }
        }
    }

    static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    static void closeQuietly(InputStreamReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called once per post or get, after the request ends, with the same success flag and bytes as
     * the Result.
     */
    public interface Listener {
        void OnResponse(boolean succ, byte[] reponse);
    }
}

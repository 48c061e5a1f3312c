/*
 * Turns a map of params into a UTF-8 form body, sends it with the chosen method and headers, and
 * reads the whole answer as text on the background thread. The success field is the only state
 * shared between the two halves: doInBackground sets it and onPostExecute reads it on the main
 * thread to choose the listener call. Callers call prepare first, since it fills every field, and
 * then execute. Transport failures never throw out of the task; they come back as the exception's
 * text.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import my.com.ralrevan.survey.SYSTEM_Global;

/**
 * Sends the params, with the server credentials added, form-encoded to the url, and tells the
 * listener on the main thread: onSuccess with the body of a 2xx answer, onError with the body of
 * any other answer or with the failure of the connection.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Meant to be passed as the method argument of prepare.
     */
    public static final String POST_METHOD = "POST";

    public String method;
    public String url;
    public LinkedHashMap<String, Object> params;
    public LinkedHashMap<String, String> headers;
    public HttpResultListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask always runs after
     * doInBackground returns.
     */
    public boolean success;

    public interface HttpResultListener {
        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Stores its arguments and returns this, so that execute can be chained onto the call. headers
     * may be null.
     */
    public HttpRequestTask prepare(Context context, String method, String url, LinkedHashMap<String, Object> params,
                                   LinkedHashMap<String, String> headers, HttpResultListener listener) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.listener = listener;
        return this;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder form = new StringBuilder();
            // The map passed to addMoonlightParams is filled in place, so the caller's params gain
            // the credential keys as well. Iteration follows LinkedHashMap insertion order.
            for (Map.Entry<String, Object> param : SYSTEM_Global.addMoonlightParams(params).entrySet()) {
                // Puts '&' only between pairs. For {a="x y", n=5} the body starts "a=x+y&n=5",
                // because URLEncoder writes a space as '+'.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Concatenating with "" turns a null value into the text "null" and a number into
                // its digits.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode("" + param.getValue(), "UTF-8"));
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // This is set before the caller's headers, so a Content-Type among them replaces it.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // setDoOutput must be true before getOutputStream, or no body can be written.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));

            // Sends the request and waits for the status line. For example, 201 counts as success,
            // while 199 and 404 do not.
            int code = connection.getResponseCode();
            success = code >= 200 && code < 300;
            // Any answer outside 2xx is read from the error stream, which can be null. In that
            // case the body stays empty and onError receives "".
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies 4096 bytes at a time until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            success = false;
            // The listener's onError gets the exception's class name and message, not a server
            // body.
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (success) {
            listener.onSuccess(result);
        } else {
            listener.onError(result);
        }
    }
}

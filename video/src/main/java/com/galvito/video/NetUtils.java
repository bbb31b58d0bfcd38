/*
 * Sends HTTP POST requests and turns the replies into strings, using two client stacks:
 * HttpURLConnection in the submitPostData overloads, and the Apache HttpClient in sendPost and
 * getPostStringData. The form overload of submitPostData builds its body with getRequestData, both
 * submitPostData overloads read a 200 reply through dealResponseResult, and getPostStringData
 * reads its reply through convertResponseToString. All methods are static, share no state beyond
 * the log tag, and open a fresh connection or client per call. Caught failures come back in the
 * return value, and each method signals them differently: "-1", an "err: " prefix, an empty string
 * or null.
 */
package com.galvito.video;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetUtils {
    private final static String TAG = "NetUtils";

    /**
     * Posts params as a form body and returns the reply body on HTTP 200, "-1" on any other
     * status, or "err: " plus the message when an IOException is caught.
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params, final String encode,
                                        int gameId) {
        // Values are URL-encoded with the caller's charset, but getBytes() turns the whole string
        // into bytes with the platform default charset. Content-Length below is taken from this
        // same array, so the length always matches what is written.
        byte[] data = getRequestData(params, encode).toString().getBytes();
        String response;
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only a 3000 ms connect timeout is set and no read timeout, so a server that accepts
            // the connection but never answers blocks the calling thread.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("", "android-sdk");
            httpURLConnection.setRequestProperty("", "2.0.0");
            httpURLConnection.setRequestProperty("", gameId + "");
            httpURLConnection.setRequestProperty("", "");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the status line.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = dealResponseResult(httpURLConnection.getInputStream());
            } else {
                // On a non-200 status the error body is not read; callers only see "-1".
                response = "-1";
            }
            httpURLConnection.disconnect();
        } catch (IOException e) {
            // Catches a malformed URL, connect timeouts and write or read failures alike, since
            // all of them are IOExceptions.
            response = "err: " + e.getMessage().toString();
        }
        return response;
    }

    /**
     * Same flow as the form overload, but sent as application/json, with the caller's bytes
     * written unchanged as the body.
     */
    public static String submitPostData(String strUrlPath, byte[] encrypt, int gameId) {
        String response;
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("", "android-sdk");
            httpURLConnection.setRequestProperty("", "2.0.0");
            httpURLConnection.setRequestProperty("", gameId + "");
            httpURLConnection.setRequestProperty("", "");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(encrypt.length));
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(encrypt);
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                response = dealResponseResult(httpURLConnection.getInputStream());
            } else {
                Log.d("", "=====response===== " + responseCode);
                response = "-1";
            }
            httpURLConnection.disconnect();
        } catch (IOException e) {
            Log.d("", "" + e.getMessage().toString());
            response = "err: " + e.getMessage().toString();
        }
        return response;
    }

    /**
     * Builds "key=value&key=value" with only the values URL-encoded. For example, {a="x y"} with
     * UTF-8 gives "a=x+y". Pair order follows the map's iteration order.
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Drops the trailing "&". For an empty map the buffer is empty, so deleteCharAt(-1)
            // throws; the catch below swallows it and an empty buffer is returned. An unknown
            // charset or a null value also ends in the catch, keeping only the pairs appended so
            // far.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, then decodes the bytes once. Collecting raw
     * bytes first keeps a multi-byte character split across two chunks from being decoded in
     * halves. The stream is not closed here.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "err: " + e.getMessage();
        }
        // Decodes with the platform default charset. A read failure has already returned an "err:
        // " string.
        resultData = new String(byteArrayOutputStream.toByteArray());
        Log.d("", "resultData is " + resultData);
        Log.d("", "result encrypt " + Utils.HloveyRC4(resultData, ""));

        return resultData;
    }

    /**
     * Posts param as a UTF-8 form through a new DefaultHttpClient with no timeouts set. The reply
     * body is returned whatever the status code. Any exception leaves resultData empty, so "" is
     * returned.
     */
    public static String sendPost(String url, Map<String, String> param) {
        StringBuffer resultData = new StringBuffer();
        Log.i(TAG, "url:" + url);
        HttpPost request = new HttpPost(url);
        List<NameValuePair> postParams = new ArrayList<>();
        for (Map.Entry<String, String> e : param.entrySet()) {
            postParams.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        try {
            request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(request);
            resultData.append(EntityUtils.toString(response.getEntity()));
        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.i(TAG, "result:" + resultData.toString());
        return resultData.toString();
    }

    /**
     * Posts the result of Utils.HloveyRC4(json, "") as the body, with four extra headers. The
     * reply is decoded as UTF-8 and returned as received; the call in the second log line only
     * affects the log. The status code is not checked, and any exception in sending yields "".
     */
    public static String sendPost(String url, String json, int gameId) {
        StringBuffer resultData = new StringBuffer();
        Log.i(TAG, "==================url:" + url);
        HttpPost request = new HttpPost(url);
        StringEntity strEntity = null;
        try {
            strEntity = new StringEntity(Utils.HloveyRC4(json, ""));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            request.setEntity(strEntity);
            request.addHeader("", "android-sdk");
            request.addHeader("", "2.0.0");
            request.addHeader("", gameId + "");
            request.addHeader("", "");
            HttpResponse response = new DefaultHttpClient().execute(request);
            String strResult = EntityUtils.toString(response.getEntity(), "utf-8");
            Log.d("", "=====resultData is====== " + strResult);
            Log.d("", "====result encrypt===== " + Utils.HloveyRC4(strResult, ""));
            resultData.append(strResult);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return resultData.toString();
    }

    /**
     * Unlike the other senders, this one bounds both the connect (3000 ms) and the socket read
     * (50000 ms) time. It returns the reply text only on HTTP 200, and null on any other status or
     * on any exception.
     */
    public static String getPostStringData(String url, String request, int gameId) {
        String response = null;
        InputStream is = null;

        try {
            // http parameters for timeout settings
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);

            // Set HTTP parameters
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            synchronized (httpclient) {
                HttpPost httppost = new HttpPost(url);
                httppost.addHeader("", "android-sdk");
                httppost.addHeader("", "2.0.0");
                httppost.addHeader("", gameId + "");
                httppost.addHeader("", "");
                // The body is the string returned by Utils.RC4("", request), labelled
                // application/json.
                StringEntity se = new StringEntity(Utils.RC4("", request));
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(se);
                //post
                HttpResponse httpResponse = httpclient.execute(httppost);
                // is is assigned only on this path, so the finally block has a stream to close
                // only after a 200 reply.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    // Getting InputStream data from the response
                    is = httpResponse.getEntity().getContent();
                    response = convertResponseToString(is, response);
                    Log.d(TAG, "---------------response is " + response);
                    Log.d(TAG, "---------------encrypt is " + Utils.RC4("", response));
                } else {
                    Log.e(TAG, "Error in getPostStringData: Http Status Code " + httpResponse.getStatusLine().getStatusCode());
                }
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Log.e(TAG, "ConnectTimeoutException in getPostStringData: " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error in close http connection: " + e.toString());
                }
            }
        }
        return response;
    }

    /**
     * Decodes the stream as UTF-8 line by line and appends "\n" after every line, including the
     * last, so a reply "a\r\nb" becomes "a\nb\n". The reader's buffer size is only 8 chars, and
     * the stream is closed before returning.
     */
    private static String convertResponseToString(InputStream is, String response) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();

        return sb.toString();
    }

}

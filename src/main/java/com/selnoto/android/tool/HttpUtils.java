package com.selnoto.android.tool;

import com.selnoto.android.model.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Minimal blocking GET helper using HttpURLConnection; must not run on the main thread.
 */
public final class HttpUtils {

    public static int HTTP_CONNECT_TIMEOUT = 12 * 1000;
    public static int HTTP_RESPONSE_TIMEOUT = 60 * 1000;

    public static ResponseMessage httpGet(String httpUrl) throws Exception {
        return httpGet(httpUrl, null);
    }

    /**
     * httpget
     *
     * @param httpUrl
     * @param header  未使用，默认null
     * @return response
     * @throws Exception
     */
    public static ResponseMessage httpGet(String httpUrl, byte[] header) throws Exception {
        URL url = new URL(httpUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        connection.setReadTimeout(HTTP_RESPONSE_TIMEOUT);

        int responseCode = connection.getResponseCode();
        ResponseMessage responseMessage = new ResponseMessage();
        responseMessage.setResponseCode(responseCode);

        InputStream in;
        // The body of a non-2xx response is read from the error stream. When that stream is null,
        // the response text is left unset.
        if (responseCode >= 200 && responseCode < 300) {
            in = connection.getInputStream();
        } else {
            in = connection.getErrorStream();
        }

        if(in != null) {
            responseMessage.setResponse(toString(in));
        }
        return responseMessage;
    }

    /**
     * 流转字符串
     *
     * @param is 输入流
     * @return 字符串
     * @throws Exception
     */
    public static String toString(InputStream is) throws Exception {
        byte[] bytes = toBytes(is);
        // Decodes with the platform default charset.
        return bytes != null ? new String(bytes) : null;
    }

    /**
     * 流转byte数组
     *
     * @param is 输入流
     * @return byte[]
     * @throws Exception
     */
    public static byte[] toBytes(InputStream is) throws Exception {
        // A read error is printed and rethrown to the caller. The stream is always closed, and a failure
        // during close propagates to the caller.
        try {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024 * 10];
            int rc;
            while ((rc = is.read(buff)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            return swapStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            is.close();
        }
    }
}

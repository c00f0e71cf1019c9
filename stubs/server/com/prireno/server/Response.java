/*
 * Part of the stand-in for the app's server (see AppServer): a status and a body, bare JSON as the
 * app's fastjson callbacks read it, or plain text.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSON;

public class Response {
    public final int status;
    public final String body;
    public final String contentType;

    private Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Response json(Object value) {
        return new Response(200, value == null ? "" : JSON.toJSONString(value), "application/json; charset=utf-8");
    }

    public static Response text(String text) {
        return new Response(200, text == null ? "" : text, "text/plain; charset=utf-8");
    }

    /** A file's bytes, sent as they are. */
    public static Response bytes(byte[] data, String contentType) {
        return new Response(200, new String(data, java.nio.charset.StandardCharsets.ISO_8859_1), contentType);
    }

    public static Response status(int status, String message) {
        return new Response(status, message, "text/plain; charset=utf-8");
    }
}

/*
 * Part of the stand-in for the app's servers: plays the image host that the Qiniu SDK uploads to
 * (tests point the SDK's upload host here, see com.prireno.ShadowAutoZone). Upload tokens are in the
 * host's format (access key : signature : URL-safe Base64 of the JSON put policy, whose scope names
 * the key); a form upload with a valid token stores the file under its key in Store.uploads.
 */
package com.prireno.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class UploadRoutes {

    private static final String BUCKET = "wedding";

    static void register(AppServer server) {
        server.on("POST", "/", request -> {
            Map<String, byte[]> parts = multipart(request);
            String key = text(parts.get("key"));
            if (!valid(text(parts.get("token")), key) || parts.get("file") == null) {
                return Response.status(401, "{\"error\":\"bad token\"}");
            }
            AppServer.get().store.uploads.put(key, parts.get("file"));
            JSONObject result = new JSONObject();
            result.put("key", key);
            result.put("hash", sha1(parts.get("file")));
            return Response.json(result);
        });
    }

    /** A token that lets one upload of the given key until the year 2100. */
    public static String token(String key) {
        JSONObject policy = new JSONObject();
        policy.put("scope", BUCKET + ":" + key);
        policy.put("deadline", 4102444800L);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return "stand-in:" + sha1(encoded.getBytes(StandardCharsets.UTF_8)) + ":" + encoded;
    }

    private static boolean valid(String token, String key) {
        String[] pieces = token == null ? new String[0] : token.split(":");
        if (pieces.length != 3) {
            return false;
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(pieces[2]), StandardCharsets.UTF_8));
        return (BUCKET + ":" + key).equals(policy.getString("scope"))
                && policy.getLongValue("deadline") * 1000 > System.currentTimeMillis()
                && pieces[1].equals(sha1(pieces[2].getBytes(StandardCharsets.UTF_8)));
    }

    /** The fields of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

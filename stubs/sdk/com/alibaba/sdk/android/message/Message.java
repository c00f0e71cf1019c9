// Stand-in for the Alibaba Baichuan trade SDK: a log message with its code.
package com.alibaba.sdk.android.message;

public class Message {
    public final int code;
    public final String message;

    private Message(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Message create(int code, Object... args) {
        StringBuilder message = new StringBuilder();
        for (Object arg : args) {
            message.append(arg);
        }
        return new Message(code, message.toString());
    }
}

// Stand-in for the Alibaba Baichuan trade SDK: a result code with its message.
package com.alibaba.sdk.android;

public class ResultCode {
    public static final ResultCode SUCCESS = new ResultCode(100, "success");
    public static final ResultCode REFRESH_SID_EXCEPTION = new ResultCode(15, "session refresh failed");
    public static final ResultCode NETWORK_ERROR = new ResultCode(17, "network unavailable");

    public final int code;
    public final String message;

    private ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ResultCode create(int code, Object... args) {
        StringBuilder message = new StringBuilder("code " + code);
        for (Object arg : args) {
            message.append(' ').append(arg);
        }
        return new ResultCode(code, message.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResultCode && ((ResultCode) o).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}

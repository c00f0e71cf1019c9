// Stand-in for the Alibaba Baichuan SDK: receiver of the SDK's start-up outcome.
package com.taobao.c.a.b;

public interface c_2 {
    void onSuccess();

    void onFailure(int errCode, String errMsg);
}

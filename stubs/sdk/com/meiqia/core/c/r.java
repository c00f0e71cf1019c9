// Stand-in for the Meiqia customer-service SDK: callback of setting the current client.
package com.meiqia.core.c;

public interface r {
    void a();

    void a(int errorCode, String errorMessage);
}

// Stand-in for the Alibaba push SDK (a push service that no registry serves): the callback of its calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

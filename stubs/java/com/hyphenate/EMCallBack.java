// Stand-in for the Hyphenate chat SDK (a chat server and sign-in service, not served for a JVM):
// the callback that sign-in and sign-out answer through.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

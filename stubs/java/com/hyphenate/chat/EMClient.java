// Stand-in for the Hyphenate chat SDK's client (a chat server and sign-in service, not served for a
// JVM). It keeps the signed-in chat user in memory: a login with a user and a password remembers
// that user, an empty one is refused, and logout forgets it.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private EMOptions options;
    private String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            answer(callback, 101, "invalid user name");
        } else if (password == null || password.isEmpty()) {
            answer(callback, 102, "invalid password");
        } else {
            currentUser = username;
            answer(callback, 0, null);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        answer(callback, 0, null);
    }

    private static void answer(EMCallBack callback, int error, String message) {
        if (callback == null) {
            return;
        }
        if (error == 0) {
            callback.onSuccess();
        } else {
            callback.onError(error, message);
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}

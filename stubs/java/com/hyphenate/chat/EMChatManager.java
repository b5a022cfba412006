// Stand-in for the Hyphenate chat SDK's chat manager (a chat server, not served for a JVM). The
// stand-in keeps no message store, so there are no conversations to load.
package com.hyphenate.chat;

public class EMChatManager {
    public void loadAllConversations() {
    }
}

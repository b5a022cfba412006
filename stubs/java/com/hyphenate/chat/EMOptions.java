// Stand-in for the Hyphenate chat SDK's options (a chat server and sign-in service, not served for
// a JVM): it only holds the settings the app gives it.
package com.hyphenate.chat;

public class EMOptions {
    boolean acceptInvitationAlways = true;
    boolean autoLogin = true;
    boolean requireAck;
    boolean requireDeliveryAck;
    boolean sortMessageByServerTime = true;
    boolean autoAcceptGroupInvitation = true;
    boolean deleteMessagesAsExitGroup = true;
    boolean chatroomOwnerLeave;

    public void setAcceptInvitationAlways(boolean value) { acceptInvitationAlways = value; }

    public void setAutoLogin(boolean value) { autoLogin = value; }

    public void setRequireAck(boolean value) { requireAck = value; }

    public void setRequireDeliveryAck(boolean value) { requireDeliveryAck = value; }

    public void setSortMessageByServerTime(boolean value) { sortMessageByServerTime = value; }

    public void setAutoAcceptGroupInvitation(boolean value) { autoAcceptGroupInvitation = value; }

    public void setDeleteMessagesAsExitGroup(boolean value) { deleteMessagesAsExitGroup = value; }

    public void allowChatroomOwnerLeave(boolean value) { chatroomOwnerLeave = value; }
}

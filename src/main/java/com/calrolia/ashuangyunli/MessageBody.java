package com.calrolia.ashuangyunli;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message a client sends on the order socket: to whom ("" for the server), from which user,
 * the command ("init", "location") and its body.
 */
public class MessageBody {
    private final String to;
    private final String from;
    private final String cmd;
    private final String body;

    public MessageBody(String to, String from, String cmd, String body) {
        this.to = to;
        this.from = from;
        this.cmd = cmd;
        this.body = body;
    }

    /**
     * The JSON text sent on the socket.
     */
    public String ToString() {
        try {
            return new JSONObject().put("to", to).put("from", from).put("cmd", cmd).put("body", body).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

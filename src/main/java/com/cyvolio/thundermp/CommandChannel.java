/*
 * Sends command and script requests and responses over a ConnectSession through native post
 * methods, and relays incoming ones to one listener shared by all instances.
 * registerCommandChannel sets that listener and then calls initIDs and registerReceiver, in that
 * order. Each execute method passes the session this channel was built with and returns the native
 * result unchanged.
 */
package com.cyvolio.thundermp;

public class CommandChannel {
    /**
     * This field is static, so the most recent registration replaces the listener for every
     * channel. It stays null until registerCommandChannel runs, and a notify call before that
     * throws NullPointerException.
     */
    private static CommandChannel$CommandAndScriptListener mListener = null;
    private ConnectSession mConnSession;

    public CommandChannel(ConnectSession connSession) {
        this.mConnSession = connSession;
    }

    /**
     * Each of the four notify methods forwards its arguments to the shared listener and returns 0
     * whatever the listener does.
     */
    private int commandReqMsgNotify(int type, String content) {
        mListener.commandReq(type, content);
        return 0;
    }

    private int commandRespMsgNotify(int type, String content) {
        mListener.commandResp(type, content);
        return 0;
    }

    private static native void initIDs();

    private native int postCommandReq(ConnectSession connSession, int type, String command, String xml);

    private native int postCommandResp(ConnectSession connSession, int type, String command, String xml);

    private native int postScriptReq(ConnectSession connSession, String script, String xml);

    private native int postScriptResp(ConnectSession connSession, String script, int result, String xml);

    private native int postScriptRespNoXml(ConnectSession connSession, String script, int result);

    public static void registerCommandChannel(String receiverName, CommandChannel$CommandAndScriptListener listener) {
        // The listener is stored before the native calls, so it is already set when they run.
        mListener = listener;
        initIDs();
        registerReceiver(receiverName);
    }

    private static native void registerReceiver(String receiverName);

    private int scriptReqMsgNotify(String content) {
        mListener.scriptReq(content);
        return 0;
    }

    private int scriptRespMsgNotify(int result, String content) {
        mListener.scriptResp(result, content);
        return 0;
    }

    private static native void unRegisterChannel(String receiverName);

    /**
     * Only unregisters the receiver natively; the static listener keeps its last value.
     */
    public static void unRegisterCommandChannel(String receiverName) {
        unRegisterChannel(receiverName);
    }

    public int executeCmdReq(int type, String command, String xml) {
        return postCommandReq(this.mConnSession, type, command, xml);
    }

    public int executeCmdResp(int type, String command, String xml) {
        return postCommandResp(this.mConnSession, type, command, xml);
    }

    public int executeScriptRep(String script, String xml) {
        return postScriptReq(this.mConnSession, script, xml);
    }

    public int executeScriptResp(String script, int result, String xml) {
        return postScriptResp(this.mConnSession, script, result, xml);
    }

    public int executeScriptRespNoXml(String script, int result) {
        return postScriptRespNoXml(this.mConnSession, script, result);
    }
}

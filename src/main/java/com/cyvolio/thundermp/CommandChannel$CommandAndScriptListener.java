/*
 * Callback interface for command and script requests and responses, reached through
 * CommandChannel's notify methods.
 */
package com.cyvolio.thundermp;

public interface CommandChannel$CommandAndScriptListener {
    void commandReq(int type, String content);

    void commandResp(int type, String content);

    void scriptReq(String content);

    void scriptResp(int result, String content);
}

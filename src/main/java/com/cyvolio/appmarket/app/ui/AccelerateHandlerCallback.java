/*
 * Runs on AccelerateAnimation's handler: id 1 shows the Integer in msg.obj as the points text, id
 * 2 applies it as the color of both text views, and any other id is ignored.
 */
package com.cyvolio.appmarket.app.ui;

import android.os.Message;

import com.cyvolio.appmarket.util.MessageCallback;

/**
 * 处理加速动画的消息
 * 
 */
class AccelerateHandlerCallback implements MessageCallback {

    final AccelerateAnimation owner;

    AccelerateHandlerCallback(AccelerateAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 更新分值
                int curpoint = (Integer) msg.obj;
                owner.setPointsText(String.valueOf(curpoint));
                break;
            case 2: // 更新文本色
                int color = (Integer) msg.obj;
                owner.pointsView.setTextColor(color);
                owner.tipsView.setTextColor(color);
                break;
        }
    }
}

/*
 * Holds the reply to a payment request: ret, msg, userid, orderid and a URL-decoded ext value.
 */
package com.cyvolio.appmarket.app.member.pay;

import java.io.Serializable;

/**
 * 获取快捷支付回调信息
 */
public class GetSafeInfoParam implements Serializable {

    public int ret;

    public String msg;

    public String userid;

    public String orderid;

    public String ext;


}

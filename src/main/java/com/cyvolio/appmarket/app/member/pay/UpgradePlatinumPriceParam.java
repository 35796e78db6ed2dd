/*
 * Holds an upgrade-price reply. ret is -1 on a parse error, and price, tDays and flag are filled
 * only when ret is 0.
 */
package com.cyvolio.appmarket.app.member.pay;

import java.io.Serializable;

public class UpgradePlatinumPriceParam implements Serializable {

    /**
     * 等于0就是成功
     */
    public int ret;

    /**
     * 表示充值的价格
     */
    public double price;

    /**
     * 天数
     */
    public int tDays;

    // 是否优惠期
    public int flag;
    /**
     * 开通会员月价格
     */
    public int monthPrice;

    /**
     * 开通会员月优惠价格
     */
    public int discountMonthPrice;

}

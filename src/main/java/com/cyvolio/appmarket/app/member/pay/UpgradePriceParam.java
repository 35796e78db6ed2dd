/*
 * Holds an upgrade price breakdown from GetUpgracePrizeJsonParse: the total price, the normal and
 * platinum days with their prices, the discount flag and the monthly prices. These are filled only
 * when ret is 0, and ret becomes -1 on a parse error.
 */
package com.cyvolio.appmarket.app.member.pay;

import java.io.Serializable;

public class UpgradePriceParam implements Serializable {

    /**
     * 等于0
     */
    public int ret;

    /**
     * 表示充值的价格
     */
    public double price;

    /**
     * 升级普通版的普通天数
     */
    public int normalDays;

    /**
     * 升级普通版的普通天数价格
     */
    public double normalPrice;

    /**
     * 升级白金的天数
     */
    public int platinumDays;

    /**
     * 升级白金的天数价格
     */
    public double platinumPrice;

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

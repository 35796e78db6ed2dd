package com.cyvolio.appmarket.app.member.pay;

import java.io.Serializable;

/**
 * 获取价目表的请求参数结果
 */
public class GetPrizeParam implements Serializable {

    /**
     * 返回0
     */
    public int ret;

    /**
     * 1  1-12   对应月数价目表
     */
    public double[] month_prize = new double[13];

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

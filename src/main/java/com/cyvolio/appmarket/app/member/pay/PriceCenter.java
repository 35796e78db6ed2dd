/*
 * Keeps one shared copy of the membership monthly price, the discounted monthly price and the
 * discount-period flag. queryPrice starts a TaobaoPay price request. When a successful reply
 * arrives through the handler, the callback copies the values from the GetPrizeParam or
 * UpgradePlatinumPriceParam into the fields and sets mIsQuerySucess. Until that happens, the
 * getters return 0 and false.
 */
package com.cyvolio.appmarket.app.member.pay;

public class PriceCenter {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static PriceCenter mInstance;

    /**
     * 月优惠价格
     */
    int mDiscountMonthPrice;

    /**
     * 月正常价格
     */
    int mMonthPrice;

    /**
     * 是否优惠期
     */
    boolean mIsCheap;

    TaobaoPay mTaobaoPay;

    /**
     * 是否查询成功
     */
    boolean mIsQuerySucess = false;

    public static PriceCenter getInstance() {
        if (mInstance == null) {
            mInstance = new PriceCenter();
        }
        return mInstance;
    }

    public int getDiscountMonthPrice() {
        return mDiscountMonthPrice;
    }

    public boolean getIsDiscountPeriod() {
        return mIsCheap;
    }

    public boolean getIsQuerySucess() {
        return mIsQuerySucess;
    }

    public int getMonthPrice() {
        return mMonthPrice;
    }

    /**
     * 构造函数
     */
    private PriceCenter() {

    }

    /**
     * Does nothing while a request is in flight, because mTaobaoPay stays non-null until the
     * callback clears it. A TaobaoPay is a Thread, so each request needs a new instance.
     */
    public void queryPrice() {
        if (mTaobaoPay == null) {
            mTaobaoPay = new TaobaoPay(false);
            mTaobaoPay.SendPrizeRequest("", mCallbackListener);
        }
    }

    /**
     * 回调
     */
    private TaobaoPay.CallbackListener mCallbackListener = new TaobaoPay.CallbackListener() {

        @Override
        public void callBack(Object result, int type, int did) {
            // Failed replies leave the stored prices and flags unchanged. Only the success flag
            // decides whether the fields are overwritten.
            if (did == TaobaoPay.DID_SUCCEED) {
                if (type == TaobaoPay.TYPE_PRIZE) {
                    GetPrizeParam param = (GetPrizeParam) result;
                    // Any non-zero flag counts as a discount period, so both 1 and 2 set mIsCheap
                    // to true.
                    if (param.flag == 0) {
                        mIsCheap = false;
                    } else {
                        mIsCheap = true;
                    }
                    mMonthPrice = param.monthPrice;
                    mDiscountMonthPrice = param.discountMonthPrice;
                    mIsQuerySucess = true;
                } else if (type == TaobaoPay.TYPE_UPGRADE_PRIZE) {
                    UpgradePlatinumPriceParam param = (UpgradePlatinumPriceParam) result;
                    if (param.flag == 0) {
                        mIsCheap = false;
                    } else {
                        mIsCheap = true;
                    }
                    mMonthPrice = param.monthPrice;
                    mDiscountMonthPrice = param.discountMonthPrice;
                    mIsQuerySucess = true;
                }
            }
            // Cleared for every reply that reaches this callback, success or error, so the next
            // queryPrice call can start a fresh request.
            mTaobaoPay = null;
        }
    };

}

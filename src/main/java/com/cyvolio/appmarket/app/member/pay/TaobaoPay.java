/*
 * Sends one HTTP GET to the pay server on its own thread and parses the reply. The reply can be a
 * price table, an upgrade price or a payment result. One of the Send methods builds the URL with a
 * Build method, and create stores the URL type, URL and listener before starting the thread. run
 * fetches the body, JsonParse picks a parser by URL type, and sendMessage posts the result to the
 * static handler. The handler then calls the listener's callBack with the result, the URL type and
 * a status code. Because Thread.start may run only once, each instance carries a single request.
 */
package com.cyvolio.appmarket.app.member.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvolio.appmarket.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 
 * 淘宝支付接口
 * 
 */

public class TaobaoPay extends Thread {
    /**
     * http get value 返回code从0开始
     */
    public static final int DID_SUCCEED = 0;
    /**
     * Also sent when the request or the reading of the reply throws, which includes the 6-second
     * connect and socket timeouts set in getHttpClient.
     */
    public static final int DID_ERROR = 1;
    /**
     * Sent only when the server answers with HTTP status 408 or 504.
     */
    public static final int DID_TIMEOUT = 2;

    /**
     * 查询价格
     */
    public static final int TYPE_PRIZE = 0;
    /**
     * 快捷支付，
     */
    public static final int TYPE_SAFE = 1;
    /**
     * 网页
     */
    public static final int TYPE_WAP = 2;

    /**
     * 查询升级白金价格
     */
    public static final int TYPE_UPGRADE_PRIZE = 3;

    /**
     * 升级白金，快捷支付，
     */
    public static final int TYPE_UPGRADE_SAFE = 4;
    /**
     * 升级白金，网页
     */
    public static final int TYPE_UPGRADE_WAP = 5;
    /**
     * 充值余额
     */
    public static final int TYPE_CREDIT = 6;
    /**
     * 升级白金，充值余额
     */
    public static final int TYPE_UPGRADE_CREDIT = 7;

    // 是否来自支付订单页面
    private boolean mIsFromPaymentOrderActivity = true;

    private static final String TAG = "TaobaoPay";

    /**
     * result is the parsed Param object or null, type is one of the TYPE_ constants of the
     * request, and did is the DID_ status.
     */
    public interface CallbackListener {
        public abstract void callBack(Object result, int type, int did);
    }

    private CallbackListener mlistener;

    /**
     * mUrlType, mUrl and mlistener are written by create before start() and read by run on the new
     * thread; start() makes those writes visible to that thread.
     */
    private int mUrlType;

    private String mUrl;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first
     * initialized this class. Callbacks run on that thread, not on the request thread. msg.what
     * carries the DID_ code and msg.obj carries the listener.
     */
    private static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // DID_SUCCEED: passes the Serializable stored under "callbackkey". That value may be
            // null if parsing returned null.
            case 0: {
                CallbackListener listener = (CallbackListener) msg.obj;
                Bundle bundle = msg.getData();
                if (listener == null || bundle == null) {
                    return;
                }
                listener.callBack(bundle.getSerializable("callbackkey"), bundle.getInt("urltype"),
                        DID_SUCCEED);
                break;
            }
            // DID_ERROR: the result is always null here. Only the URL type is taken from the
            // bundle.
            case 1: {
                CallbackListener listener = (CallbackListener) msg.obj;
                Bundle bundle = msg.getData();
                if (listener == null || bundle == null) {
                    return;
                }
                listener.callBack(null, bundle.getInt("urltype"), DID_ERROR);
                break;
            }
            }
        }
    };

    public TaobaoPay() {
    }

    public TaobaoPay(boolean isFromPaymentOrderActivity) {
        this.mIsFromPaymentOrderActivity = isFromPaymentOrderActivity;
    }

    /**
     * The fields must be set before start(), because run reads them right away on the new thread.
     * Calling any Send method a second time on the same instance makes start() throw.
     */
    private void create(int urlType, String url, CallbackListener listener) {
        mUrlType = urlType;
        mUrl = url;
        mlistener = listener;
        this.start();
    }

    /**
     * The DID code becomes msg.what, which the handler's switch uses to pick the case. The bundle
     * keys "callbackkey" and "urltype" must match the keys the handler reads. The param cast works
     * for null and for every Param class, since all of them implement Serializable.
     */
    private void sendMessage(Object param, int did, int type) {
        Message msg = Message.obtain(handler, did, mlistener);
        Bundle bundle = new Bundle();
        bundle.putSerializable("callbackkey", (Serializable) param);
        bundle.putInt("urltype", type);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 向服务器发送价格请求
     */
    public void SendPrizeRequest(String userid, CallbackListener listener) {
        // The URL and the parser choice both follow TYPE_PRIZE, so the reply is parsed into a
        // GetPrizeParam.
        String url = BuildPrizeRequestUrl(userid, TYPE_PRIZE);
        create(TYPE_PRIZE, url, listener);
    }

    /**
     * 向服务器快捷支付请求
     */
    public void SendSafePayRequest(String userid, int month, String ext1, String ext2,
            CallbackListener listener) {
        // The reply to this request goes through GeSafeInfoJsonParse.
        String url = BuildPayRequestUrl(userid, TYPE_SAFE, month, ext1, ext2);
        create(TYPE_SAFE, url, listener);
    }

    /**
     * 向服务器网页支付请求
     */
    public void SendWapPayRequest(String userid, int month, String ext1, String ext2,
            CallbackListener listener) {
        // The reply is parsed only if its JSON contains a non-null "ret".
        String url = BuildPayRequestUrl(userid, TYPE_WAP, month, ext1, ext2);
        create(TYPE_WAP, url, listener);
    }

    /**
     * 向服务器充值余额支付请求
     */
    public void SendCreditPayRequest(String userid, int month, String ext1, String ext2,
            CallbackListener listener) {
        String url = BuildPayRequestUrl(userid, TYPE_CREDIT, month, ext1, ext2);
        create(TYPE_CREDIT, url, listener);
    }

    /**
     * 向服务器发送价目表请求
     */
    public void SendUpgradePrizeRequest(String userid, CallbackListener listener) {
        String url = BuildPrizeRequestUrl(userid, TYPE_UPGRADE_PRIZE);
        create(TYPE_UPGRADE_PRIZE, url, listener);
    }

    /**
     * 向服务器 升级炫铂快捷支付请求
     */
    public void SendUpgradeSafePayRequest(String userid, int normalDays, int platinumDays,
            String ext1, String ext2, CallbackListener listener) {
        // ndays is always sent, and hdays only when platinumDays is not 0.
        String url = BuildUpgradePayRequestUrl(userid, TYPE_UPGRADE_SAFE, normalDays, platinumDays,
                ext1, ext2);
        create(TYPE_UPGRADE_SAFE, url, listener);
    }

    /**
     * 向服务器 升级炫铂网页支付请求
     */
    public void SendUpgradeWapPayRequest(String userid, int normalDays, int platinumDays,
            String ext1, String ext2, CallbackListener listener) {
        String url = BuildUpgradePayRequestUrl(userid, TYPE_UPGRADE_WAP, normalDays, platinumDays,
                ext1, ext2);
        create(TYPE_UPGRADE_WAP, url, listener);
    }

    /**
     * 升级炫铂 充值余额
     */
    public void SendUpgradeCreditPayRequest(String userid, int normalDays, int platinumDays,
            String ext1, String ext2, CallbackListener listener) {
        String url = BuildUpgradePayRequestUrl(userid, TYPE_UPGRADE_CREDIT, normalDays,
                platinumDays, ext1, ext2);
        create(TYPE_UPGRADE_CREDIT, url, listener);
    }

    /**
     * @return 查询价格或者升级炫铂价格请求网址
     */
    public static String BuildPrizeRequestUrl(String userid, int type) {
        // Example: with userid "42", TYPE_PRIZE and a clock of 1000 ms, this builds
        // "getprice/?callback=1000&userid=42&type=0&vastype=3". A null userid drops the userid
        // pair entirely.
        StringBuffer sb = new StringBuffer();
        sb.append("http://dypay.vip.cyvolio.com/phonepay/getprice/?callback=");
        sb.append(System.currentTimeMillis());
        if (userid != null) {
            sb.append("&userid=");
            sb.append(userid);
        }
        // Only TYPE_UPGRADE_PRIZE sends type=1. Every other value, including TYPE_PRIZE, sends
        // type=0.
        if (TYPE_UPGRADE_PRIZE == type) {
            sb.append("&type=1");
        } else {
            sb.append("&type=0");
        }
        // 代表客户端类型
        sb.append("&vastype=3");
        return sb.toString();
    }

    /**
     * 构建支付请求网址
     * 
     * @param userid
     *            用户id
     * @param type
     *            支付方式 safe wap credit
     * @param days
     *            购买月数
     */
    public static String BuildPayRequestUrl(String userid, int type, int days, String ext1,
            String ext2) {
        // Unlike the price URL, the userid key is always present; a null userid leaves its value
        // empty. The days argument is sent as the month parameter.
        StringBuffer sb = new StringBuffer();
        sb.append("http://dypay.vip.cyvolio.com/phonepay/order/?userid=");
        if (userid != null) {
            sb.append(userid);
        }
        sb.append("&payway=");
        // A type other than TYPE_SAFE, TYPE_WAP or TYPE_CREDIT leaves payway with an empty value.
        switch (type) {
        case TYPE_SAFE: {
            sb.append("safe");
            break;
        }
        case TYPE_WAP: {
            sb.append("wap");
            break;
        }
        case TYPE_CREDIT: {
            sb.append("credit");
            break;
        }
        }
        sb.append("&month=");
        sb.append(days);

        sb.append("&ext1=");
        if (ext1 != null) {
            sb.append(ext1);
        }

        sb.append("&ext2=");
        if (ext2 != null) {
            sb.append(ext2);
        }

        // The callback value is the current time in milliseconds, the same value the price URL
        // uses.
        sb.append("&callback=");
        sb.append(System.currentTimeMillis());
        // 代表客户端类型
        sb.append("&vastype=3");
        return sb.toString();
    }

    /**
     * 构建升级支付请求网址
     * 
     * @param userid
     *            用户id
     * @param type
     *            支付方式 safe wap credit
     * @param normaldays
     *            升级普通天数
     * @param platinumdays
     *            升级白金天数，为0时不传
     */
    public static String BuildUpgradePayRequestUrl(String userid, int type, int normaldays,
            int platinumdays, String ext1, String ext2) {
        // Follows the same layout as BuildPayRequestUrl but uses the upgrade path and the
        // TYPE_UPGRADE_ constants. A null userid or ext value leaves that parameter empty.
        StringBuffer sb = new StringBuffer();
        sb.append("http://dypay.vip.cyvolio.com/phonepay/upgrade/?userid=");
        if (userid != null) {
            sb.append(userid);
        }
        sb.append("&payway=");
        switch (type) {
        case TYPE_UPGRADE_SAFE: {
            sb.append("safe");
            break;
        }
        case TYPE_UPGRADE_WAP: {
            sb.append("wap");
            break;
        }
        case TYPE_UPGRADE_CREDIT: {
            sb.append("credit");
            break;
        }
        }
        sb.append("&ndays=");
        sb.append(normaldays);
        // Example: normaldays 30 and platinumdays 0 give "&ndays=30" with no hdays pair.
        if (platinumdays != 0) {
            sb.append("&hdays=");
            sb.append(platinumdays);
        }

        sb.append("&ext1=");
        if (ext1 != null) {
            sb.append(ext1);
        }

        sb.append("&ext2=");
        if (ext2 != null) {
            sb.append(ext2);
        }

        sb.append("&callback=");
        sb.append(System.currentTimeMillis());
        // 代表客户端类型
        sb.append("&vastype=3");
        return sb.toString();
    }

    /**
     * Both the connect timeout and the read timeout are 6000 ms. When either expires, the
     * exception is caught in run and reported as DID_ERROR.
     */
    public static DefaultHttpClient getHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 6 * 1000);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        return client;
    }

    /**
     * Returns null only for a null builder. A JSON or missing-key error sets ret to -1 and still
     * returns the object.
     */
    private UpgradePlatinumPriceParam getUpgradePlatmPriceJsonParse(StringBuilder s) {
        if (s == null) {
            return null;
        }
        UpgradePlatinumPriceParam param = new UpgradePlatinumPriceParam();
        try {
            JSONObject root = new JSONObject(s.toString());
            param.ret = root.getInt("ret");
            // The price fields are read only on ret 0, so a non-zero ret from the server returns
            // an object with just ret set.
            if (param.ret == 0) {
                param.price = root.getDouble("price");
                param.tDays = root.getInt("tdays");
                param.flag = root.getInt("flag");
            }
        } catch (Exception e) {
            param.ret = -1;
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 解析价目表
     */
    private GetPrizeParam GetPrizeJsonParse(StringBuilder s) {
        if (s == null) {
            return null;
        }
        GetPrizeParam param = new GetPrizeParam();
        try {
            JSONObject root = new JSONObject(s.toString());
            param.ret = root.getInt("ret");
            JSONObject month_prize = root.getJSONObject("prize");
            // Server keys "1" to "12" go into indexes 0 to 11; for example key "3" fills
            // month_prize[2]. Index 12 of the 13-slot array stays 0.0. A missing "prize" object or
            // any missing key throws, and ret becomes -1.
            for (int i = 0; i < 12; ++i) {
                param.month_prize[i] = month_prize.getDouble(String.valueOf(i + 1));
                param.flag = root.getInt("flag");
                param.monthPrice = root.getInt("monthprice");
                param.discountMonthPrice = root.getInt("dismonthprice");
            }
        } catch (Exception e) {
            // This overwrites whatever ret the server sent, so -1 marks a reply that could not be
            // parsed.
            param.ret = -1;
            e.printStackTrace();
        }
        return param;
    }

    /**
     * On an exception, ret is not changed to -1. Fields read before the failing key keep their
     * values, and the object is still returned.
     */
    private GetSafeInfoParam GeSafeInfoJsonParse(StringBuilder s) {
        if (s == null) {
            return null;
        }
        GetSafeInfoParam param = new GetSafeInfoParam();
        try {
            JSONObject root = new JSONObject(s.toString());
            param.ret = root.getInt("ret");
            param.msg = root.getString("msg");
            param.userid = root.getString("userid");
            param.orderid = root.getString("orderid");
            // ext is URL-decoded after it is read, unlike the other string fields.
            param.ext = URLDecoder.decode(root.getString("ext"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * 解析升级价目表
     */
    private UpgradePriceParam GetUpgracePrizeJsonParse(StringBuilder s) {
        // Returns null only for a null builder. The price breakdown is read only when ret is 0,
        // and a parse error sets ret to -1.
        if (s == null) {
            return null;
        }
        UpgradePriceParam param = new UpgradePriceParam();
        try {
            JSONObject root = new JSONObject(s.toString());
            param.ret = root.getInt("ret");
            if (param.ret == 0) {
                param.price = root.getDouble("price");
                param.normalDays = root.getInt("ndays");
                param.normalPrice = root.getDouble("nprice");
                param.platinumDays = root.getInt("hdays");
                param.platinumPrice = root.getDouble("hprice");
                param.flag = root.getInt("flag");
                param.monthPrice = root.getInt("monthprice");
                param.discountMonthPrice = root.getInt("dismonthprice");
            }
        } catch (Exception e) {
            param.ret = -1;
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Picks the parser by URL type. Each branch first removes the wrapper text before the JSON,
     * and any type not listed returns null.
     */
    private Object JsonParse(StringBuilder s, int type) {
        Object object = null;
        CommonUtil.log(TAG, "type=" + type + "  " + s);
        if (type == TYPE_PRIZE) {
            // Deletes everything up to and including the first "(". For example, "1000({...})"
            // becomes "{...})". If there is no "(", indexOf returns -1, the range is 0 to 0 and
            // nothing is removed.
            s.delete(0, s.indexOf("(") + 1);
            object = GetPrizeJsonParse(s);
        } else if (type == TYPE_SAFE || type == TYPE_UPGRADE_SAFE) {
            s.delete(0, s.indexOf("(") + 1);
            object = GeSafeInfoJsonParse(s);
        } else if (type == TYPE_WAP || type == TYPE_UPGRADE_WAP || type == TYPE_CREDIT
                || type == TYPE_UPGRADE_CREDIT) {
            s.delete(0, s.indexOf("(") + 1);
            try {
                JSONObject root = new JSONObject(s.toString());
                // A missing or JSON-null "ret" gives a null result. A body that is not JSON also
                // gives null through the catch. Otherwise the same text is parsed again into a
                // GetSafeInfoParam.
                if (root.isNull("ret")) {
                    return object;
                } else {
                    if (root.length() > 0) {
                        object = GeSafeInfoJsonParse(s);
                    }
                }
            } catch (Exception e) {
                return object;
            }
        } else if (type == TYPE_UPGRADE_PRIZE) {
            s.delete(0, s.indexOf("(") + 1);
            object = getUpgradePlatmPriceJsonParse(s);
        }
        return object;
    }

    /**
     * Runs on the new thread. Every path ends in exactly one sendMessage call, so each request
     * yields one message to the handler.
     */
    public void run() {
        StringBuilder s = new StringBuilder();
        HttpResponse httpResponse;
        HttpClient client = getHttpClient();
        HttpGet get = new HttpGet(mUrl);
        CommonUtil.log(TAG, "monkey url" + mUrl);
        try {
            httpResponse = client.execute(get);
            int state = httpResponse.getStatusLine().getStatusCode();
            CommonUtil.log(TAG, "monkey state" + state);
            if (state == 200) {
                HttpEntity entity = httpResponse.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

                // readLine drops the line breaks, so the lines are joined with nothing between
                // them before parsing.
                String line = reader.readLine();
                while (line != null) {
                    s.append(line);
                    line = reader.readLine();
                }
                Object data = JsonParse(s, mUrlType);
                // Sent as DID_SUCCEED whenever the status is 200, even when parsing produced null
                // or a Param with ret -1.
                sendMessage(data, DID_SUCCEED, mUrlType);
            } else if (state == 408 || state == 504) {
                sendMessage(null, DID_TIMEOUT, mUrlType);
            } else {
                sendMessage(null, DID_ERROR, mUrlType);
            }
        } catch (Exception e) {
            // Network errors and read errors land here and are reported as DID_ERROR with a null
            // result.
            e.printStackTrace();
            CommonUtil.log(TAG, "monkey error");
            sendMessage(null, DID_ERROR, mUrlType);
        }

    }

}

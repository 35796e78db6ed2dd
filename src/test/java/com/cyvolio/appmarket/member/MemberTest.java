package com.cyvolio.appmarket.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;
import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.member.login.LoginHelper;
import com.cyvolio.appmarket.app.member.login.LoginUtil;
import com.cyvolio.appmarket.app.member.login.LoginViewActivity;
import com.cyvolio.appmarket.app.member.pay.GetSafeInfoParam;
import com.cyvolio.appmarket.app.member.pay.TaobaoPay;
import com.cyvolio.appmarket.app.member.register.RegisterActivity;
import com.cyvolio.appmarket.video.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /** The home tab's menu opens the login screen. */
    static Activity loginScreen() throws Exception {
        Activity main = Host.startToMain();
        main.findViewById(R.id.view_title).findViewById(R.id.menu).performClick();
        main.findViewById(R.id.login_tv).performClick();
        Activity login = Host.next(main);
        assertTrue(login instanceof LoginViewActivity);
        return login;
    }

    static String tip(Activity login) {
        return ((TextView) login.findViewById(R.id.tip_view_id)).getText().toString();
    }

    static void form(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.acc_name_edit_text_id)).setText(name);
        ((EditText) login.findViewById(R.id.account_pwd_edit_text_id)).setText(password);
        login.findViewById(R.id.user_login_text_id).performClick();
    }

    /** Empty name, empty password and no network are refused with their messages, and nothing is sent. */
    @Test
    public void loginScreenRefusesEmptyFieldsAndNoNetwork() throws Exception {
        Activity login = loginScreen();
        form(login, "", "secret");
        assertEquals("用户名不能为空", tip(login));
        form(login, "tester", "");
        assertEquals("密码不能为空", tip(login));
        assertFalse(LoginHelper.getInstance().getIsLogging());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        form(login, "tester", "secret");
        assertEquals("当前网络不可用，请稍后登录。", tip(login));
        assertFalse(LoginHelper.getInstance().getIsLogging());
    }

    /** A filled form goes to the native sign-in on its thread, whose stand-in refuses: its error shows. */
    @Test
    public void filledFormReachesTheSignInStandInAndShowsItsRefusal() throws Exception {
        Activity login = loginScreen();
        form(login, "tester", "secret");
        Host.settle(2000);
        assertEquals("该帐号不存在", tip(login)); // the stand-in answers error 2 (no such account)
        assertFalse(LoginHelper.getInstance().getIsLogged());
        assertEquals("登录", ((TextView) login.findViewById(R.id.user_login_btn_id)).getText().toString());
        assertEquals(null, LoginHelper.getInstance().getUserName()); // "no such account" forgets the stored name
    }

    /** Register opens from the login screen; its form checks come first, then the register host's stand-in refuses. */
    @Test
    public void registerChecksThenTheStandInRefuses() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.register_btn_id).performClick();
        Activity reg = Host.next(login);
        assertTrue(reg instanceof RegisterActivity);
        reg.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入邮箱地址或手机号码", ((TextView) reg.findViewById(R.id.register_tip_text)).getText().toString());
        ((EditText) reg.findViewById(R.id.register_account_edit)).setText("user@example.com");
        ((EditText) reg.findViewById(R.id.register_password_edit)).setText("Secret123");
        ((EditText) reg.findViewById(R.id.register_nickname_edit)).setText("星云");
        ((EditText) reg.findViewById(R.id.register_verify_code_edit)).setText("abcd");
        reg.findViewById(R.id.register_btn).performClick();
        Host.settle(2000);
        assertEquals("服务器异常, 无法查询对应服务", ((TextView) reg.findViewById(R.id.register_tip_text)).getText().toString());
    }

    /** Auto-login at start: a stored account goes to the native sign-in once the download service is ready; the stand-in refuses it. */
    @Test
    public void autoLoginAtStartReachesTheStandIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "tester").putString("userPwd", "5ebe2294ecd0e0f08eab7690d2a6ee69").commit();
        Host.startToMain();
        assertEquals(null, LoginHelper.getInstance().getUserName()); // "no such account" forgets the stored one
        assertFalse(LoginHelper.getInstance().getIsLogged() || LoginHelper.getInstance().getIsLogging());
    }

    /** A stored account's sign-in is refused; back on the form its name and a mask show, and login sends its MD5 again, not the mask. */
    @Test
    public void loginAgainAfterARefusedStoredAccountSendsItsMd5() throws Exception {
        Activity main = Host.startToMain();
        LoginUtil.getInstance().clearData(); // it outlives Host.startToMain: a new process keeps no form data
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE);
        sp.edit().putString("userName", "tester").putString("userPwd", "5ebe2294ecd0e0f08eab7690d2a6ee69").commit(); // kept from an earlier sign-in
        main.findViewById(R.id.view_title).findViewById(R.id.menu).performClick();
        main.findViewById(R.id.login_tv).performClick();
        ActivityController<LoginViewActivity> c = Robolectric.buildActivity(LoginViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        c.get().findViewById(R.id.user_login_text_id).performClick(); // the stored name and MD5 go to the sign-in
        settleWhileLogging();
        assertEquals("该帐号不存在", tip(c.get())); // the stand-in refuses (error 2), which forgets the stored account
        c.pause().resume(); // the user leaves the form and comes back: the name and a mask for the kept MD5 show
        c.get().findViewById(R.id.user_login_text_id).performClick();
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", sp.getString("userPwd", null)); // the password this login sends
        settleWhileLogging();
    }

    /** Settles until the sign-in in progress has answered, at most 10 s. */
    static void settleWhileLogging() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; LoginHelper.getInstance().getIsLogging() && System.currentTimeMillis() < end; ) {
            Host.settle(300);
        }
    }

    /** Pay (called by nothing in the program): an order for a month goes to the billing host, whose stand-in answers unpaid. */
    @Test
    public void payOrderIsAnsweredUnpaid() throws Exception {
        Host.startToMain();
        final Object[] got = new Object[2];
        new TaobaoPay().SendSafePayRequest("42", 1, "", "", new TaobaoPay.CallbackListener() {
            public void callBack(Object result, int type, int did) {
                got[0] = result;
                got[1] = did;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; got[1] == null && System.currentTimeMillis() < end; ) {
            Host.settle(300);
        }
        assertEquals(TaobaoPay.DID_SUCCEED, got[1]);
        GetSafeInfoParam answer = (GetSafeInfoParam) got[0];
        assertEquals(1, answer.ret);
        assertEquals("未支付", answer.msg);
        assertEquals("", answer.orderid);
    }
}

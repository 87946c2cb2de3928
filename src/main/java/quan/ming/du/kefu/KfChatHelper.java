/*
 * Connects the logged-in user to the customer-service chat SDK through a lazily created singleton.
 * The constructor configures the SDK's start helper once, including the request base and
 * KfImageLoader for image loading. initChat then sends device and user details and opens the chat
 * session, and getUnreadCount asks the service for the unread message count. Both methods read the
 * current user from UserManager and pick the display name the same way: the username for login
 * type "1" and the nickname otherwise.
 */
package quan.ming.du.kefu;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.R;

import quan.ming.du.App;
import quan.ming.du.manager.UserManager;
import quan.ming.du.loginAndVip.model.User;

public class KfChatHelper {

    private KfStartHelper startHelper;

    /**
     * The holder class is initialized on the first call, and JVM class initialization makes the
     * single instance get created once, even across threads.
     */
    public static KfChatHelper getInstance() {
        return KfChatHelper.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final KfChatHelper instance = new KfChatHelper();
    }

    private KfChatHelper() {
        initHelper();
    }

    /**
     * Maps login-type codes "1" to "6" to display labels and any other code to "未知". A null type
     * throws NullPointerException, as a switch on a String does.
     */
    private String getLoginTypeName(String type) {
        String value = "";
        switch (type) {
            case "1":
                value = "账号登录";
                break;
            case "2":
                value = "微信登录";
                break;
            case "3":
                value = "QQ登录";
                break;
            case "4":
                value = "华为账号登录";
                break;
            case "5":
                value = "手机号登录";
                break;
            case "6":
                value = "验证码登录";
                break;
            default:
                value = "未知";
        }
        return value;
    }

    /**
     * Runs once per process, because the constructor is only reached through the singleton holder.
     */
    private void initHelper() {
        startHelper = KfStartHelper.getInstance();
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        startHelper.setImageLoader(new KfImageLoader());
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo(User user) {
        try {
            // Device fields come from android.os.Build and app fields from string resources. The
            // user fields come from the given user, so a null user throws before anything is sent.
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("包名", "quan.ming.du");
            extraInfo.put("App版本", "v2.2.3");
            extraInfo.put("App名称", App.getInstance().getString(R.string.app_name));
            extraInfo.put("公司", App.getInstance().getString(R.string.app_company));
            extraInfo.put("渠道", App.getInstance().getString(R.string.app_channel));
            extraInfo.put("手机型号", Build.MODEL);
            extraInfo.put("手机类型", Build.BRAND);
            extraInfo.put("手机系统版本", Build.VERSION.RELEASE);
            extraInfo.put("AndroidSDK", Build.VERSION.SDK_INT);

            extraInfo.put("用户ID", user.getId());
            extraInfo.put("用户名", user.getUsername());
            extraInfo.put("用户昵称", user.getNickName());
            extraInfo.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            extraInfo.put("用户登录方式", getLoginTypeName(user.getLoginType()));

            // The collected JSON is passed to the chat manager as the user's extra parameters. A
            // JSONException is only printed, so nothing is sent in that case.
            IMChatManager.getInstance().setUserOtherParams("", extraInfo, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取未读消息
     */
    public void getUnreadCount(IMChatManager.HttpUnReadListen httpUnReadListen) {
        // With no user logged in, the method returns without calling the listener, so the caller
        // gets no callback at all.
        if (!UserManager.getInstance().isLogin())
            return;

        User user = UserManager.getInstance().getUser();
        // Example: login type "1" sends the username, and type "2" sends the nickname.
        String name = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService("YOUR_ACCESS_ID",
                name, user.getId(), httpUnReadListen);
    }

    /**
     * 初始化聊天
     */
    public void initChat() {
        // A logged-in user is expected here, because the result is used without a null check.
        User user = UserManager.getInstance().getUser();
        setUserInfo(user);
        String name = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        startHelper.initSdkChat("YOUR_ACCESS_ID",
                name, user.getId());
    }
}

// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, not served here): KfStartHelper. No chat
// service exists here: initSdkChat records who asked for the chat and says so in a toast instead of
// opening the chat screen.
package com.m7.imkfsdk;

import android.widget.Toast;

import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.utils.YKFUtils;

public class KfStartHelper {

    private static final KfStartHelper instance = new KfStartHelper();

    private IMoorImageLoader imageLoader;
    private String accessId;
    private String userName;
    private String userId;

    public static KfStartHelper getInstance() {
        return instance;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        this.accessId = accessId;
        this.userName = userName;
        this.userId = userId;
        Toast.makeText(YKFUtils.getInstance().getApplication(), "在线客服暂未开通", Toast.LENGTH_SHORT).show();
    }
}

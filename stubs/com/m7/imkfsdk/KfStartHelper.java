// Stand-in for the 7moor customer-service SDK (com.m7.imkfsdk, not served here): KfStartHelper. No chat
// service exists here: the image loader is never needed, and initSdkChat says so in a toast instead of
// opening the chat screen.
package com.m7.imkfsdk;

import android.widget.Toast;

import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.utils.YKFUtils;

public class KfStartHelper {

    private static final KfStartHelper instance = new KfStartHelper();

    public static KfStartHelper getInstance() {
        return instance;
    }

    public void setImageLoader(IMoorImageLoader imageLoader) {
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Toast.makeText(YKFUtils.getInstance().getApplication(), "在线客服暂未开通", Toast.LENGTH_SHORT).show();
    }
}

// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): IMChatManager. The user's
// extra details are recorded; no chat service exists here, so nobody has sent the user a message and the
// unread count is 0, answered on the main thread.
package com.moor.imkf;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class IMChatManager {

    private static final IMChatManager instance = new IMChatManager();

    private JSONObject userOtherParams;

    public static IMChatManager getInstance() {
        return instance;
    }

    public void setUserOtherParams(String key, JSONObject params, boolean update, Object listener) {
        userOtherParams = params;
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId,
                                             HttpUnReadListen listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.getUnRead(0));
    }

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }
}

// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): IMChatManager. No chat
// service exists here: the user's extra details go nowhere, nobody has sent the user a message and the
// unread count is 0, answered on the main thread.
package com.moor.imkf;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class IMChatManager {

    private static final IMChatManager instance = new IMChatManager();

    public static IMChatManager getInstance() {
        return instance;
    }

    public void setUserOtherParams(String key, JSONObject params, boolean update, Object listener) {
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId,
                                             HttpUnReadListen listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.getUnRead(0));
    }

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }
}

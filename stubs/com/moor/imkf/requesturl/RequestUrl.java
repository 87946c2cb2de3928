// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): the choice of the SDK's
// server group. Recorded only; the stand-in talks to no server.
package com.moor.imkf.requesturl;

public class RequestUrl {

    public static final int TENCENT_REQUEST = 1;

    private static int requestBasic;

    public static void setRequestBasic(int type) {
        requestBasic = type;
    }
}

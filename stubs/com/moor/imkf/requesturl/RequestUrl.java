// Stand-in for the 7moor customer-service SDK (com.moor.imkf, not served here): the choice of the SDK's
// server group. The stand-in talks to no server, so the choice is not kept.
package com.moor.imkf.requesturl;

public class RequestUrl {

    public static final int TENCENT_REQUEST = 1;

    public static void setRequestBasic(int type) {
    }
}

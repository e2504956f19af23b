// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk): command types of requests and responses.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}

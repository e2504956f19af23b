/*
 * Creates the WeChat SDK API object, passing it a context wrapped by CondomContext under the tag
 * "wechat" instead of the caller's context.
 */
package com.renmerel.appso.util;

import android.content.Context;

import com.oasisfeng.condom.CondomContext;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatApiFactory {

    public static IWXAPI createApi(Context context) {
        context = CondomContext.wrap(context, "wechat");
        return WXAPIFactory.createWXAPI(
                context,
                "YOUR_WECHAT_APP_ID",
                false);
    }

}

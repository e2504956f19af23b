// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk): creates the API object. WeChat itself
// is played here: isWXAppInstalled() is true, a share (SendMessageToWX.Req) is accepted as sent, and a
// sign-in (SendAuth.Req) is answered the way WeChat answers it, by starting the app's callback activity
// <package>.wxapi.WXEntryActivity, whose handleIntent hands a SendAuth.Resp with the code authCode to
// the app's IWXAPIEventHandler.onResp. The code stands for the WeChat user; the backend replacement
// turns it into a user.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /** The code every sign-in answers with; tests may set another one. */
    public static String authCode = "wx-user-1";

    private static final String EXTRA_COMMAND = "wx_stub_command";
    private static final String EXTRA_CODE = "wx_stub_code";
    private static final String EXTRA_STATE = "wx_stub_state";
    private static final String EXTRA_TRANSACTION = "wx_stub_transaction";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Req authReq = (SendAuth.Req) req;
                String packageName = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_SENDAUTH);
                intent.putExtra(EXTRA_CODE, authCode);
                intent.putExtra(EXTRA_STATE, authReq.state);
                intent.putExtra(EXTRA_TRANSACTION, authReq.transaction);
                context.startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}

/*
 * Bottom sheet that offers four share targets and forwards the user's choice to a ShareListener
 * supplied from outside. setupDialog inflates the layout, binds the four buttons through
 * ButterKnife, and creates the IWXAPI that onClick later queries; onDestroy releases the binding.
 * Every click dismisses the sheet, whether or not a listener was set or the action ran.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renmerel.appso.R;
import com.renmerel.appso.util.WechatApiFactory;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * This may be null; in that case a click only closes the sheet.
     */
    private ShareListener listener;
    private IWXAPI wxApi;
    private Unbinder unbinder;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public interface ShareListener {
        void shareWeibo();

        void shareWeixin();

        void shareMoment();

        void shareMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    @OnClick
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.share_weibo:
                    listener.shareWeibo();
                    break;
                // shareWeixin and shareMoment each run only when isWXAppInstalled reports true;
                // otherwise a short toast is shown and the listener is not called.
                case R.id.share_weixin:
                    if (wxApi.isWXAppInstalled()) {
                        listener.shareWeixin();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_when_wx_not_installed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.share_moment:
                    if (wxApi.isWXAppInstalled()) {
                        listener.shareMoment();
                    } else {
                        Toast.makeText(getActivity(), R.string.toast_when_wx_not_installed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.share_more:
                    listener.shareMore();
                    break;
            }
        }
        dismiss();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Makes the status bar translucent for this dialog's window.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // wxApi is assigned before the layout is bound, so it is set by the time any button is
        // wired to onClick.
        wxApi = WechatApiFactory.createApi(getActivity());

        View view = View.inflate(getContext(), R.layout.dialog_share, null);
        dialog.setContentView(view);
        // The Unbinder is kept so that onDestroy can clear the click listeners.
        unbinder = ButterKnife.bind(this, view);
    }
}

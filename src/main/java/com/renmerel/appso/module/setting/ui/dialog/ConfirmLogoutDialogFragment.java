/*
 * Bottom sheet that asks the user to confirm logging out; ButterKnife wires the cancel and logout
 * views to onClick. Logging out dismisses the sheet, posts an UnauthorizedEvent on the default
 * EventBus, and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities
 * above an existing MainActivity in the task.
 */
package com.renmerel.appso.module.setting.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmerel.appso.R;
import com.renmerel.appso.activity.MainActivity;
import com.renmerel.appso.module.profile.event.UnauthorizedEvent;

import org.greenrobot.eventbus.EventBus;

public class ConfirmLogoutDialogFragment extends BottomSheetDialogFragment
        implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View dialogView = inflater.inflate(R.layout.dialog_confirm_logout, null);

        ButterKnife.bind(this, dialogView);

        return dialogView;
    }

    @Override
    @OnClick
    public void onClick(View v) {
        // Any view id other than the two handled cases falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.logout_tv:
                dismiss();
                EventBus.getDefault().post(new UnauthorizedEvent());
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
                break;
        }
    }
}

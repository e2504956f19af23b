/*
 * A bottom sheet offering camera, gallery or cancel; the fragment is the click listener of all
 * three rows and tells them apart by view id.
 */
package com.renmerel.appso.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmerel.appso.R;
import com.renmerel.appso.event.PortraitFromCamera;
import com.renmerel.appso.event.PortraitFromGallery;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择图片来源：拍照或相册。The choice is posted; the screen that opened this sheet takes the
 * picture. Every tap closes the sheet.
 */
public class ChooseMinePortraitFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_portrait, container, false);
        view.findViewById(R.id.camera_tv).setOnClickListener(this);
        view.findViewById(R.id.gallery_tv).setOnClickListener(this);
        view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // cancel_tv has no case, so that tap posts nothing and only reaches dismiss.
        switch (v.getId()) {
            case R.id.camera_tv:
                // Posted on the default EventBus, so only its registered subscribers see the
                // choice.
                EventBus.getDefault().post(new PortraitFromCamera());
                break;
            case R.id.gallery_tv:
                EventBus.getDefault().post(new PortraitFromGallery());
                break;
        }
        // Runs after the switch for every id, so the sheet closes only after any event is posted.
        dismiss();
    }
}

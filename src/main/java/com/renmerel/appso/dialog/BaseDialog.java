/*
 * Subclasses supply a layout id; onCreate sets it as the content and then binds the subclass's
 * annotated views.
 */
package com.renmerel.appso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * Dialog whose content is the subclass's layout, bound with ButterKnife.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Binding runs after setContentView, since ButterKnife looks views up in the content just
        // set.
        ButterKnife.bind(this);
    }
}

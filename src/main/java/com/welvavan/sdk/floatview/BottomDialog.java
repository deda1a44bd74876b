package com.welvavan.sdk.floatview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import com.welvavan.sdk.framework.base.HResources;

/**
 * The short notice at the bottom of the screen after a gift is claimed.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through HResources.
        setContentView(HResources.layout("hlx_dialog_bottom"));
        // The gravity is set after setContentView, while the dialog's window exists.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}

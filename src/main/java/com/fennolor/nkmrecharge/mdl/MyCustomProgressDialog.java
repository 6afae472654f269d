package com.fennolor.nkmrecharge.mdl;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The shop screens' "please wait" dialog: ctor builds it, the caller sets it cancelable, shows and
 * dismisses it.
 */
public class MyCustomProgressDialog {

    public static ProgressDialog ctor(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage("Please Wait...");
        return dialog;
    }
}

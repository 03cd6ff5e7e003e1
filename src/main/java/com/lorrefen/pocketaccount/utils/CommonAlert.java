/*
 * Shows a single-button dialog over the activity given at construction. Both public methods lead
 * into show, and the only difference is whether a result code travels with the OK.
 */
package com.lorrefen.pocketaccount.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * An OK dialog over an activity; on OK it can set the activity's result and finish it.
 */
public class CommonAlert {

    private Activity activity;

    public CommonAlert(Activity activity) {
        this.activity = activity;
    }

    public void showAlert(String title, String message, boolean finishOnOk) {
        // Passing null as the result code means OK leaves the activity's result as it was.
        show(title, message, null, finishOnOk);
    }

    public void showAlertForResult(String title, String message, int resultCode, boolean finishOnOk) {
        show(title, message, resultCode, finishOnOk);
    }

    private void show(String title, String message, final Integer resultCode, final boolean finishOnOk) {
        // No dialog is shown over an activity that is already finishing, because there is no
        // window left to attach it to.
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The result is set before finish(), so the screen that started this
                        // activity receives it.
                        if (resultCode != null)
                            activity.setResult(resultCode);
                        if (finishOnOk)
                            activity.finish();
                    }
                })
                .show();
    }
}

/*
 * Shows a dialog that cannot be cancelled, with its style, layout and view ids looked up by name
 * at runtime through the app's resources. Callers set the message and the button with the chained
 * setters before the dialog is first shown. onCreate reads those fields once, so later calls do
 * not change views that already exist. A confirm click runs the listener, if one was set, and then
 * dismisses the dialog.
 */
package com.obratix.android.uo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message dialog with one confirm button; pressing it runs the listener and closes the dialog.
 */
public class CustomDialog extends Dialog {

    private String content;
    private String confirmText;
    private OnConfirmClickListener confirmListener;

    public interface OnConfirmClickListener {
        void doConfirm();
    }

    public CustomDialog(Context context) {
        // getIdentifier returns 0 when the app package has no resource with that name and type, so
        // the style name must exist in the host app.
        super(context, res(context, "obratix_uo_custom_dialog", "style"));
        // With cancelable false, the back key and touches outside do not close the dialog; only
        // the confirm button does.
        setCancelable(false);
    }

    private static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public CustomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CustomDialog setConfirmButton(String text, OnConfirmClickListener listener) {
        this.confirmText = text;
        this.confirmListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(res(context, "bsgame_uo_custom_dialog", "layout"));
        ((TextView) findViewById(res(context, "bsgame_tv_dialog_content", "id"))).setText(content);
        Button confirm = findViewById(res(context, "bsgame_btn_dialog_conform", "id"));
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.doConfirm();
                }
                // Dismiss runs whether or not a listener was given, so the button always closes
                // the dialog.
                dismiss();
            }
        });
    }
}

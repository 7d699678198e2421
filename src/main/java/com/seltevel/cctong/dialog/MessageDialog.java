/*
 * Builds an AlertDialog from texts set in the constructor and reports button presses to a
 * MessageDialogAction. The message and the optional subMessage are joined with a line break. The
 * negative button appears only when cancelText is non-null. The texts live in plain fields, so an
 * instance recreated through the no-argument constructor has a null message and calls dismiss in
 * onCreateDialog.
 */
package com.seltevel.cctong.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 提示对话框: 标题、内容、附加内容(可为null)、确定按钮、取消按钮(为null时不显示)
 */
public class MessageDialog extends DialogFragment {

    private String title;
    private String message;
    private String subMessage;
    private String confirmText;
    private String cancelText;
    /**
     * Optional; when null, the buttons only close the dialog.
     */
    private MessageDialogAction messageDialogAction;

    public interface MessageDialogAction {
        void confirmOnClick();

        void cancelOnClick();
    }

    public MessageDialog(String title, String message, String subMessage, String confirmText, String cancelText) {
        this.title = title;
        this.message = message;
        this.subMessage = subMessage;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    /**
     * Used when the system recreates the fragment. The texts and the action are not kept then, so
     * the dialog closes itself in onCreateDialog.
     */
    public MessageDialog() {
    }

    public void setMessageDialogAction(MessageDialogAction messageDialogAction) {
        this.messageDialogAction = messageDialogAction;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (message == null) {
            dismiss();
        }
        // The back key and outside taps cannot close it, so one of the buttons has to be pressed.
        setCancelable(false);
        // e.g. message A with subMessage B shows A, a newline, then B.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(subMessage == null ? message : message + "\n" + subMessage)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog by default, so it closes after
                        // this callback.
                        if (messageDialogAction != null) {
                            messageDialogAction.confirmOnClick();
                        }
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (messageDialogAction != null) {
                        messageDialogAction.cancelOnClick();
                    }
                }
            });
        }
        return builder.create();
    }
}

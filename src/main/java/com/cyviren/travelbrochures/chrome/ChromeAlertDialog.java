/*
 * Builds AlertDialogs styled from a chrome style descriptor. create sets the window background
 * colour at once. The message and button styling waits for an OnShowListener, because those views
 * are only looked up once the dialog is shown.
 */
package com.cyviren.travelbrochures.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.cyviren.travelbrochures.utils.FontUtils;

/**
 * An AlertDialog builder whose dialogs take a chrome style: background colour, and the font of the
 * message and buttons once shown. A null style gives a stock dialog.
 */
public class ChromeAlertDialog extends AlertDialog.Builder {
    private final ChromeStyleDescriptor _ccsd;
    private final FontUtils _fontUtils;

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        super(context);
        _ccsd = ccsd;
        _fontUtils = fontUtils;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Without a descriptor, the dialog is returned as built. With one, an OnShowListener set
        // later on the returned dialog replaces this one, and the message and button styling is
        // lost.
        if (_ccsd != null) {
            if (_ccsd.backgroundColor != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(_ccsd.backgroundColor));
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    applyStyle(dialog);
                }
            });
        }
        return dialog;
    }

    private void applyStyle(AlertDialog dialog) {
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The message view may be absent; then only the buttons are styled.
        if (message != null) {
            if (_ccsd.fontColor != null) {
                message.setTextColor(_ccsd.fontColor);
            }
            if (_ccsd.fontFace != null && _fontUtils != null) {
                message.setTypeface(_fontUtils.getFontFace(_ccsd.fontFace));
            }
        }
        // Buttons take the highlighted colour and face, and the message takes the plain ones.
        // Without FontUtils the colours still apply, but the faces are skipped.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button == null) {
                continue;
            }
            if (_ccsd.fontColorHighlighted != null) {
                button.setTextColor(_ccsd.fontColorHighlighted);
            }
            if (_ccsd.fontFaceHighlighted != null && _fontUtils != null) {
                button.setTypeface(_fontUtils.getFontFace(_ccsd.fontFaceHighlighted));
            }
        }
    }
}

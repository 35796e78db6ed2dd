/*
 * Dialog button listener that only dismisses the dialog; PackageHelper uses it for the
 * install-later button.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

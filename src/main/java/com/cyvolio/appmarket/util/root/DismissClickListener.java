/*
 * Closes whichever dialog it is attached to; the root prompt uses it for its cancel button.
 */
package com.cyvolio.appmarket.util.root;

import android.content.DialogInterface;

class DismissClickListener implements
        android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

}

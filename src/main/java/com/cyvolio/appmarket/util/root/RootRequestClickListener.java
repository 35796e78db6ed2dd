/*
 * Closes the clicked dialog and starts a root request through RootInstallHelper.requestRoot.
 */
package com.cyvolio.appmarket.util.root;

import android.content.DialogInterface;

class RootRequestClickListener implements
        android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RootInstallHelper.requestRoot();
    }

}

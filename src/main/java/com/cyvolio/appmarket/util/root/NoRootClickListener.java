/*
 * Closes the clicked dialog, then opens the no-root dialog on the current top activity, whose OK
 * button in turn requests root.
 */
package com.cyvolio.appmarket.util.root;

import android.content.DialogInterface;

import com.cyvolio.appmarket.BaseActivity;

class NoRootClickListener implements
        android.content.DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RootInstallHelper.showNoRootDialog(BaseActivity.getTopActivity());
    }

}

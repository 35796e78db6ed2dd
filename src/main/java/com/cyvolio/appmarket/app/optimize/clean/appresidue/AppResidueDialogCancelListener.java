/*
 * Click handler that closes its AppResidueDialog by calling clickCancle; it holds no other state.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.view.View;

class AppResidueDialogCancelListener implements View.OnClickListener
{
    final AppResidueDialog dialog;
    
    AppResidueDialogCancelListener(final AppResidueDialog dialog_)
    {
        dialog = dialog_;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.clickCancle();
    }
}

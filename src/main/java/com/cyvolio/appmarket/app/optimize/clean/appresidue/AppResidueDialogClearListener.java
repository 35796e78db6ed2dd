/*
 * Click handler for the clear button; it forwards each click to the dialog's clickClear, which
 * starts the deletion thread.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.view.View;

class AppResidueDialogClearListener implements View.OnClickListener
{
    final AppResidueDialog dialog;
    
    AppResidueDialogClearListener(final AppResidueDialog dialog_)
    {
        dialog = dialog_;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.clickClear();
    }
}

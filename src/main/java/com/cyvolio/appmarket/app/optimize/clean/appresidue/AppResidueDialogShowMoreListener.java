/*
 * Click handler that forwards to clickShowMore, which opens the residue directory in the file
 * list.
 */
package com.cyvolio.appmarket.app.optimize.clean.appresidue;

import android.view.View;

class AppResidueDialogShowMoreListener implements View.OnClickListener
{
    final AppResidueDialog dialog;
    
    AppResidueDialogShowMoreListener(final AppResidueDialog dialog_)
    {
        dialog = dialog_;
    }
    
    @Override
    public void onClick(View v)
    {
        dialog.clickShowMore();
    }
}

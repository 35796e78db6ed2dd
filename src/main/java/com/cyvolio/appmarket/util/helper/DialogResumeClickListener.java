/*
 * On a button click, closes the signature manager's dialog if it is showing and then resumes the
 * top activity, which must be a BaseActivity for the cast to succeed.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.DialogInterface;

import com.cyvolio.appmarket.BaseActivity;

class DialogResumeClickListener
  implements DialogInterface.OnClickListener
{
  final SignatureManager manager;

  DialogResumeClickListener(SignatureManager manager)
  {
    this.manager = manager;
  }

  public void onClick(DialogInterface dialogInterface, int which)
  {
    if ((this.manager.dialog != null) && (this.manager.dialog.isShowing()))
    {
      this.manager.dialog.dismiss();
      ((BaseActivity)BaseActivity.getTopActivity()).doResume();
    }
  }
}

/*
 * Resumes the top activity by calling doResume when the dialog is cancelled; the top activity must
 * be a BaseActivity or the cast throws ClassCastException.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.DialogInterface;

import com.cyvolio.appmarket.BaseActivity;

class DialogResumeCancelListener
  implements DialogInterface.OnCancelListener
{
  final SignatureManager manager;

  DialogResumeCancelListener(SignatureManager manager)
  {
    this.manager = manager;
  }

  public void onCancel(DialogInterface dialogInterface)
  {
    ((BaseActivity)BaseActivity.getTopActivity()).doResume();
  }
}

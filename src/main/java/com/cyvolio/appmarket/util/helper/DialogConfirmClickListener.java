/*
 * Handles the confirm button of the signature manager's dialog. When that dialog is still showing,
 * it closes the dialog, uninstalls the named package, and caches the name with its value through
 * the SignatureManager singleton.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.Context;
import android.content.DialogInterface;

class DialogConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final SignatureManager manager;
  private final Context context;
  private final String name;
  private final String value;

  DialogConfirmClickListener(SignatureManager manager, Context context, String name, String value)
  {
    this.manager = manager;
    this.context = context;
    this.name = name;
    this.value = value;
  }

  public void onClick(DialogInterface dialogInterface, int which)
  {
    // The guard makes a click on a dialog that is already gone or hidden do nothing, so a late
    // click triggers no uninstall and no caching.
    if ((this.manager.dialog != null) && (this.manager.dialog.isShowing()))
    {
      this.manager.dialog.dismiss();
      PackageHelper.uninstallPackage(this.context, this.name);
      SignatureManager.getInstance().cacheSignature(this.name, this.value);
    }
  }
}

package com.cyvolio.appmarket.util.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Package added/removed receiver of SignatureManager. When a package whose old version the user
 * chose to uninstall (DialogConfirmClickListener cached its name with the APK path) is removed,
 * the APK path moves to the pending signatures, which BaseActivity installs on resume.
 */
class PackageChangeReceiver extends BroadcastReceiver
{
  final SignatureManager manager;

  PackageChangeReceiver(SignatureManager manager)
  {
    this.manager = manager;
  }

  public void onReceive(Context context, Intent intent)
  {
    if ((intent == null) || (intent.getData() == null))
      return;
    if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction()))
    {
      String packageName = intent.getData().getSchemeSpecificPart();
      Object path = this.manager.signatureCache.remove(packageName);
      if (path != null)
        this.manager.pendingSignatures.put(packageName, path);
    }
  }
}

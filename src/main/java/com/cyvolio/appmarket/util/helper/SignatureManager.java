/*
 * Detects whether an archive about to be installed is signed differently from the installed
 * package of the same name, and shows a warning dialog when it is. Signatures are stored per
 * archive path through SignatureDbHelper, and isSignatureMismatch reuses the first one stored for
 * a path. The open dialog is kept in a field that PackageHelper checks before installing. init
 * must run once with a Context, which also registers a PackageChangeReceiver for package added and
 * removed broadcasts; getInstance returns null before that.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.ui.dialog.XLDialog;
import com.cyvolio.appmarket.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignatureManager {
    private static SignatureManager instance = null;
    /**
     * Package name to signature string, filled by cacheSignature.
     */
    Map signatureCache = new HashMap();
    /**
     * Entries are taken out one at a time by pollPendingSignature.
     */
    Map pendingSignatures = new HashMap();
    /**
     * The last dialog shown; isDialogShowing reads it.
     */
    XLDialog dialog = null;

    private Context context;

    private SignatureDbHelper dbHelper;

    private SignatureManager(Context context) {
        this.context = context;
        this.dbHelper = new SignatureDbHelper(this.context);
        registerReceiver();
    }

    public static SignatureManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null)
            instance = new SignatureManager(context);
    }

    private void registerReceiver() {
        if (this.context != null) {
            PackageChangeReceiver packageChangeReceiver = new PackageChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            this.context.registerReceiver(packageChangeReceiver, intentFilter);
        }
    }

    /**
     * Flag 64 is GET_SIGNATURES. Only the first signature is returned; null when the archive
     * cannot be parsed or has none.
     */
    public Signature getPackageSignature(String packageArchivePath) {
        PackageInfo packageInfo = this.context.getPackageManager().getPackageArchiveInfo(packageArchivePath, 64);

        if (packageInfo != null && packageInfo.signatures != null) {
            return packageInfo.signatures[0];
        }

        return null;
    }

    /**
     * Show a dialog.<br>
     * 1. Show a title.<br>
     * 2. Add a left button, and the listener for the left button is
     * DialogResumeClickListener.<br>
     * 3. Add a right button, and the listener for the right button is
     * DialogConfirmClickListener.<br>
     * 4. And add a cancel listener for user pressing the back button, and the
     * cancel listener is DialogResumeCancelListener.<br>
     */
    public void showSignatureDialog(Context context, String path) {
        // The label and package name for the message and the confirm listener come from the
        // archive's own resources.
        ApkInfo apkInfo = PackageHelper.loadApkInfo(context, path);
        String title;
        String message;
        String leftBtnText;
        String rightBtnText;
        String packageName;
        String apkLabel;
        DialogResumeClickListener leftClickListener;
        DialogConfirmClickListener rightClickListener;
        DialogResumeCancelListener cancelListener;

        apkLabel = apkInfo.getAppLabel().toString();
        title = context.getString(R.string.certificate_problem);
        message = String.format(context.getString(R.string.certificate_info), apkLabel);
        leftBtnText = context.getString(R.string.dialog_resume);
        rightBtnText = context.getString(R.string.dialog_confirm);
        packageName = apkInfo.getPackageName();
        leftClickListener = new DialogResumeClickListener(this);
        rightClickListener = new DialogConfirmClickListener(this, context, packageName, path);
        cancelListener = new DialogResumeCancelListener(this);

        // Each call replaces the stored dialog, so isDialogShowing follows the newest one.
        this.dialog = new XLDialog(context);
        this.dialog.setTitle(title);
        this.dialog.setMessage(message);

        this.dialog.setLeftBtnText(leftBtnText);
        this.dialog.setLeftBtnListener(leftClickListener);

        this.dialog.setRightBtnText(rightBtnText);
        this.dialog.setRightBtnListener(rightClickListener);

        this.dialog.setOnCancelListener(cancelListener);
        this.dialog.show();
    }

    /**
     * A null signature is stored as an empty string, which getSavedSignature later reads as none.
     */
    public void saveSignature(String appPath, Signature signature) {
        String str = "";
        if (signature != null) {
            str = signature.toCharsString();
        }
        this.dbHelper.replaceSignature(appPath, str);
    }

    /**
     * The signature argument is a hash, compared case-insensitively with CommonUtil.computeHash of
     * the installed package's first signature. Null or empty input, an absent package or any
     * exception gives false.
     */
    public boolean isSignatureChanged(String packageName, String signature) {
        boolean result = false;
        if ((signature != null) && (!signature.equals(""))) {
            PackageInfo packageInfo;
            Signature packageSignature;
            try {
                packageInfo = this.context.getPackageManager().getPackageInfo(packageName, 64);
                packageSignature = null;
                if (packageInfo.signatures != null) {
                    packageSignature = packageInfo.signatures[0];
                }
                // check if signatures have changed.
                if ((packageSignature != null)
                        && (!CommonUtil.computeHash(packageSignature.toCharsString()).equalsIgnoreCase(signature))) {
                    result = true;
                }
            } catch (Exception exception) {
            }

        }
        return result;
    }

    /**
     * Removes one entry in HashMap iteration order and returns its value, or null when empty.
     */
    public String pollPendingSignature() {
        String str = null;
        if (this.pendingSignatures.size() != 0) {
            Iterator pendingIterator = this.pendingSignatures.entrySet().iterator();
            String savedSignature = null;

            if (pendingIterator.hasNext()) {
                Map.Entry pendingEntry = (Map.Entry) pendingIterator.next();
                savedSignature = (String) pendingEntry.getKey();
                str = (String) pendingEntry.getValue();
            }
            if (savedSignature != null) {
                this.pendingSignatures.remove(savedSignature);
            }
        }
        return str;
    }

    /**
     * The argument is used as an archive path for reading the signature and as the stored key.
     */
    public void saveSignatureFromPackage(String packageName) {
        saveSignature(packageName, getPackageSignature(packageName));
    }

    public void cacheSignature(String packageName, String signature) {
        this.signatureCache.put(packageName, signature);
    }

    /**
     * False until a dialog has been shown at least once.
     */
    public boolean isDialogShowing() {
        if (this.dialog == null)
            return false;
        else {
            return this.dialog.isShowing();
        }
    }

    /**
     * Stores the archive's signature only when isValidApkFile holds, i.e. the archive parses and
     * its package is installed; an existing row is replaced.
     */
    public void addSignatureToDBIfNecessary(String packageName) {
        CommonUtil.log("AppSignatureHelper", "addSignatureToDBIfNecessary begin");
        if (PackageHelper.isValidApkFile(this.context, packageName))
            saveSignatureFromPackage(packageName);
        CommonUtil.log("AppSignatureHelper", "addSignatureToDBIfNecessary end");
    }

    public Signature getSavedSignature(String packageName) {
        SignatureRecord signatureRecord = this.dbHelper.querySignature(packageName);

        Signature signature = null;
        // Empty and "null" strings count as no signature, so a row saved from a null Signature
        // still reads as absent.
        if ((signatureRecord == null) || (signatureRecord.signature == null) || (signatureRecord.signature.equals(""))
                || (signatureRecord.signature.equals("null"))) {
            signature = null;

        } else {
            return new Signature(signatureRecord.signature);
        }
        return signature;
    }

    /**
     * True for any row, even one holding an empty signature.
     */
    public boolean hasSavedSignature(String packageName) {
        return (this.dbHelper.querySignature(packageName) != null);
    }

    /**
     * True only when both the installed package's first signature and the stored signature for
     * this path exist and differ. If nothing usable is stored, the archive's own signature is used
     * and saved when no row exists yet. An empty row therefore makes the archive be read again
     * each time without being saved again. Any exception, such as an unparsable archive, gives
     * false.
     */
    public boolean isSignatureMismatch(String apkPath) {
        boolean res = false;
        if (PackageHelper.isValidApkFile(this.context, apkPath)) {
            PackageManager pm = null;
            try {
                pm = this.context.getPackageManager();
                PackageInfo apkPkgInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                PackageInfo installedPkgInfo = pm.getPackageInfo(apkPkgInfo.packageName, PackageManager.GET_SIGNATURES);

                Signature installedSign = null;

                if (installedPkgInfo.signatures != null) {
                    installedSign = installedPkgInfo.signatures[0];
                }
                Signature savedSign = getSavedSignature(apkPath);
                if (null == savedSign) {
                    savedSign = getPackageSignature(apkPath);
                    boolean hasSaved = hasSavedSignature(apkPath);
                    if (hasSaved == false) {
                        saveSignature(apkPath, savedSign);
                    }
                }

                if ((installedSign != null) && (savedSign != null)) {
                    if (!installedSign.equals(savedSign)) {
                        return true;
                    }
                }

            } catch (Exception e) {

            }

            return false;
        }
        return res;
    }

    /**
     * Hash of the installed package's first signature via CommonUtil.computeHash, in the form
     * isSignatureChanged compares; null when the package is missing or unsigned.
     */
    public String getSignatureHash(String packageName) {
        try {
            String hashCode = null;
            PackageInfo pkgInfo = this.context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature signature = null;
            if (pkgInfo.signatures != null) {
                signature = pkgInfo.signatures[0];
            }
            if (signature != null) {
                hashCode = CommonUtil.computeHash(signature.toCharsString());
            }
            return hashCode;
        } catch (Exception e) {

        }

        return null;
    }
}

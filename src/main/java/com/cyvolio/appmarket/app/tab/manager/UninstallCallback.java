/*
 * Receives the uninstall-suggestion response and passes the response code and the result's return
 * code, together with the result, to a new UninstallSuggestTask that checks them in the
 * background.
 */
package com.cyvolio.appmarket.app.tab.manager;

import com.cyvolio.appmarket.query.UninstallListener;
import com.cyvolio.appmarket.query.UninstallResult;

class UninstallCallback implements UninstallListener {

    /**
     * 外部类引用.
     */
    final ManagerViewHelper helper;

    UninstallCallback(ManagerViewHelper helper) {
        this.helper = helper;
    }

    @Override
    public void OnResponse(int reqId, int responseCode, UninstallResult result) {
        int returnCode = result.returnCode;
        new UninstallSuggestTask(this, responseCode, returnCode)
                .execute(result);
    }

}

/*
 * Plain holder that pairs a raw list of failed items with a raw list of succeeded ones.
 */
package com.cyvolio.appmarket.downloadengine;

import java.util.List;

public class BatchOperationResult {
    public List mFailedList;
    public List mSuccessList;
}

/*
 * Presenter contract for the student fee screen: load the summary, detach, and fetch head-wise
 * fees.
 */
package com.bramebex.fragments.fee.impli;

import com.bramebex.networkOperations.ApiRequest;

public interface FeePresenter {
    void loadFees();
    void onDestroy();
    void fetchHeadFees(String feeType, ApiRequest.ApiRequestListener l);
}

// Stand-in for the MiDong task-ad SDK (com.mdad.sdk.mdsdk.GetAdListListener).
package com.mdad.sdk.mdsdk;

import com.mdad.sdk.mdsdk.common.AdData;

import java.util.List;

public interface GetAdListListener {
    void onLoadAdSuccess(List<AdData> list);

    void onLoadAdFailure();

    void onAdEmpty();
}

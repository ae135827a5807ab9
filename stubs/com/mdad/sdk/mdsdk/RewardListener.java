// Stand-in for the MiDong task-ad SDK (com.mdad.sdk.mdsdk.RewardListener).
package com.mdad.sdk.mdsdk;

public interface RewardListener {
    void doTaskSuccess(String id);

    void doTaskFail(String id);
}

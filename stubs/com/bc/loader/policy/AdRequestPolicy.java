// Stand-in for the Clover ad SDK's request policy (com.bc.loader.policy.AdRequestPolicy).
package com.bc.loader.policy;

public interface AdRequestPolicy {
    int getType();
}

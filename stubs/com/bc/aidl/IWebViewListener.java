// Stand-in for the Clover ad SDK's web view listener (com.bc.aidl.IWebViewListener).
package com.bc.aidl;

import java.util.Map;

public interface IWebViewListener {
    void action(int action, Map<String, Object> args);

    void requestDownload(String url);
}

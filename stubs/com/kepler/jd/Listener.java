// Stand-in for the JD Kepler SDK (com.kepler.jd.Listener): its callback interfaces.
package com.kepler.jd;

public interface Listener {

    interface OpenAppAction {
        /** 1 started, 2 opened the JD app, 3 no JD app, 4 url not allowed, other values errors. */
        void onStatus(int status, String message);
    }
}

// Stand-in for the JD Kepler SDK (com.kepler.jd.sdk.bean.KelperTask): a running open-app task.
package com.kepler.jd.sdk.bean;

public class KelperTask {
}

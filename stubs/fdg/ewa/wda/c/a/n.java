// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.n, an AppSummary): name, package,
// icon, subtitle and award in cents of one app task.
package fdg.ewa.wda.c.a;

import fdg.ewa.wda.sdk.model.AppSummary;

public class n extends AppSummary {
    private String name;
    private String packageName;
    private String icon;
    private String subtitle;
    private long awardCents;

    public String l() {
        return name;
    }

    public String i() {
        return packageName;
    }

    public String m() {
        return icon;
    }

    public String n() {
        return subtitle;
    }

    public long p() {
        return awardCents;
    }
}

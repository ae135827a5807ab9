// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.k): one extra task.
package fdg.ewa.wda.c.a;

import java.io.Serializable;

public class k implements Serializable {
    private String title;
    private long awardCents;
    private int status;

    public String b() {
        return title;
    }

    public long c() {
        return awardCents;
    }

    /** 0 not started, 1 running. */
    public int d() {
        return status;
    }
}

// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.j): the detail of one app task.
package fdg.ewa.wda.c.a;

public class j extends n {
    private int taskId;
    private String rule;
    private int status;
    private int downloadState;
    private l extraTasks;

    /** Task id. */
    public int g() {
        return taskId;
    }

    /** Task rule text. */
    public String t() {
        return rule;
    }

    /** 1 running, 2 or 4 done. */
    public int C() {
        return status;
    }

    /** 0 not downloaded, 1 downloaded. */
    public int D() {
        return downloadState;
    }

    /** The extra tasks. */
    public l x() {
        return extraTasks;
    }
}

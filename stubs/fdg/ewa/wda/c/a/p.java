// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.p): the task download callback.
package fdg.ewa.wda.c.a;

public interface p {
    /** Started. */
    void a(int taskId);

    /** Progress. */
    void a(int taskId, long downloadedBytes, long totalBytes, int percent, long speed);

    /** Downloaded. */
    void b(int taskId);

    /** Failed. */
    void c(int taskId);

    /** Installed. */
    void d(int taskId);
}

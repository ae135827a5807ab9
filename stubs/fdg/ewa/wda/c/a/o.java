// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.o): one page of the task list.
package fdg.ewa.wda.c.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class o implements Serializable {
    private final List<n> items = new ArrayList<n>();
    private int total;
    private int offset;

    /** Tasks on this page. */
    public int f() {
        return items.size();
    }

    /** Total task count. */
    public int b() {
        return total;
    }

    /** Offset of this page. */
    public int a() {
        return offset;
    }

    public n a(int index) {
        return items.get(index);
    }
}

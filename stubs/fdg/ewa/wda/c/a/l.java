// Stand-in for the task-wall SDK fdg.ewa.wda (obfuscated c.a.l): the extra tasks of a task.
package fdg.ewa.wda.c.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class l implements Serializable {
    private final List<k> items = new ArrayList<k>();

    public int b() {
        return items.size();
    }

    public k a(int index) {
        return items.get(index);
    }
}

// Stand-in for the task-wall SDK fdg.ewa.wda (sdk.model.AppSummary): the summary of one app task,
// carried in YouHuiListModle; its obfuscated form c.a.n adds the accessors the app reads.
package fdg.ewa.wda.sdk.model;

import java.io.Serializable;

public class AppSummary implements Serializable {
}

// Stand-in for the outside process-listing library, which no registry serves: one running
// process, as Processes reads it from /proc.
package lib.android.system.processes.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ProcessInfo {
    /** The process name, from /proc/<pid>/cmdline. */
    public final String name;
    public final int pid;

    public ProcessInfo(String name, int pid) {
        this.name = name;
        this.pid = pid;
    }

    /** The process name before any ':', as an app's extra processes are named "package:suffix". */
    public String getPackageName() {
        return name.split(":")[0];
    }

    public PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(getPackageName(), flags);
    }
}

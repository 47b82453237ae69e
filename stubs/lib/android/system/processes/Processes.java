// Stand-in for the outside process-listing library, which no registry serves: it lists the
// processes that are really running, read from /proc.
package lib.android.system.processes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.android.system.processes.models.ProcessInfo;

public class Processes {

    /**
     * One entry for each /proc/<pid> folder whose cmdline names a process; kernel threads have an
     * empty cmdline and are left out.
     */
    public static List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> processes = new ArrayList<>();
        File[] folders = new File("/proc").listFiles();
        if (folders == null) {
            return processes;
        }
        for (File folder : folders) {
            if (!folder.getName().matches("\\d+")) {
                continue;
            }
            try {
                byte[] cmdline = Files.readAllBytes(new File(folder, "cmdline").toPath());
                int end = 0;
                while (end < cmdline.length && cmdline[end] != 0) {
                    end++;
                }
                String name = new String(cmdline, 0, end).trim();
                if (!name.isEmpty()) {
                    processes.add(new ProcessInfo(name, Integer.parseInt(folder.getName())));
                }
            } catch (IOException e) {
                // The process ended or is not readable: leave it out.
            }
        }
        return processes;
    }
}

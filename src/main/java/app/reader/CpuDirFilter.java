/*
 * Pattern.matches needs the whole name to match, so cpu0 and cpu12 pass while cpufreq and cpuidle
 * do not.
 */
package app.reader;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

// EN: Accepts the per-core folders (cpu0, cpu1, ...) of /sys/devices/system/cpu.
class CpuDirFilter implements FileFilter {
    final BookView owner;

    CpuDirFilter(BookView bv) {
        owner = bv;
    }

    @Override
    public boolean accept(File file) {
        return Pattern.matches("cpu[0-9]+", file.getName());
    }
}

/*
 * A FileFilter whose rule is chosen by kind. Only kind 4 ever accepts a file.
 */
package fileio;

import java.io.File;
import java.io.FileFilter;

/** File filter chosen by kind. Kind 4: the pending crash reports, crash_*.json (CrashReporter). */
public final class PendingFileFilter implements FileFilter {
    public final int kind;

    public PendingFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File file) {
        switch (kind) {
            case 4: {
                String name = file.getName();
                // Only regular files pass, so a directory named crash_1.json is refused. Matching
                // is case-sensitive, so CRASH_1.JSON is refused too.
                return file.isFile() && name.startsWith("crash_") && name.endsWith(".json");
            }
            default:
                // Every other kind accepts nothing, so a listing with this filter comes back
                // empty.
                return false;
        }
    }
}

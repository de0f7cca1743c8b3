/*
 * Immutable pair of a path, resolved against the game directory, and the byte size that file
 * should have.
 */
package app.launcher.callbacks;

public final class FileEntry {
    public final String fileName;
    public final long expectedSize;

    public FileEntry(String fileName, long expectedSize) {
        this.fileName = fileName;
        this.expectedSize = expectedSize;
    }
}

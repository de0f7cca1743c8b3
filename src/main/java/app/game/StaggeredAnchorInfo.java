/*
 * A mutable result record that the integrity check fills in. The counters start at zero and views
 * starts empty. layoutManager starts as an empty string, so readers see no null there unless one
 * is assigned.
 */
package app.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Report of one game-file check (GameIntegrity.verify).
 * startCoordinate: 1 pass, 2 missing or outdated, 3 extra or modded files, 4 no manifest or error.
 */
public final class StaggeredAnchorInfo {
    public int startCoordinate;
    /** Missing manifest files. */
    public int offset;
    /** Report lines "path (tag)", at most 40. */
    public final List<String> views = new ArrayList<>();
    /** Extra files found. */
    public int spanIndex;
    /** Files found that the scan looked at. */
    public int endCoordinate;
    /** Message for the user or the log. */
    public String layoutManager = "";
}

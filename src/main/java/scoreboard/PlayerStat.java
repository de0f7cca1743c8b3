/*
 * A mutable record with four public fields and no behaviour; new instances hold 0 and null.
 */
package scoreboard;

/**
 * One row of the player tab, as the engine reports it through SAMP.setTabStat.
 */
public final class PlayerStat {
    public int id;
    public String name;
    public int score;
    public int ping;
}

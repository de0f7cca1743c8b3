/*
 * Keeps its label, icon resource and command as final fields set once in the constructor, so an
 * entry cannot change after it is built.
 */
package app.hud;

/**
 * One entry of the radial inventory: the label drawn on the wheel, its icon and the command that
 * Hud.handleRadialAction runs when the entry is released.
 */
public final class RadialItem {
    public final String label;
    public final int iconRes;
    public final String command;

    public RadialItem(String label, int iconRes, String command) {
        this.label = label;
        this.iconRes = iconRes;
        this.command = command;
    }
}

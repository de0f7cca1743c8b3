/*
 * Holder of a kind number and a target object, both fixed at construction. It declares no methods.
 */
package listeners;

/**
 * Handler of a second tap on the selected row of a game dialog list (DialogListAdapter.onRowClick):
 * ItemClickListener answers target, the DialogManager, with the selected row.
 */
public final class RowClickHandler {
    public final int kind;
    public final Object target;

    public RowClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}

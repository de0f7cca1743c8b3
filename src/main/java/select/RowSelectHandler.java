/*
 * Holds one object reference, fixed at construction, and declares no methods.
 */
package select;

/**
 * Handler of a row selection in a game dialog list (DialogListAdapter.onRowSelect): the adapter
 * and ItemClickListener write the selected row into task, the DialogManager.
 */
public final class RowSelectHandler {
    public final Object task;

    public RowSelectHandler(Object task) {
        this.task = task;
    }
}

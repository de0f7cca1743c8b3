/*
 * Plain holder with no behaviour: the constructor stores the root, the menu layer and the close
 * callback once, and the fields are final. The constructor's parameter order maps root to l_3,
 * layer to m and closeCallback to n, with kind kept first among the fields.
 */
package androidx.lifecycle;

/**
 * Holder of an open job pie menu (kind 17): l_3 is the root it was added to, m the menu layer and
 * n the close callback. PieMenuView removes m from l_3 when the menu closes.
 */
public final class t0_2 {
    public final int kind;
    public final Object l_3;
    public final Object m;
    public final Object n;

    public t0_2(Object root, Object layer, Object closeCallback, int kind) {
        this.kind = kind;
        this.l_3 = root;
        this.m = layer;
        this.n = closeCallback;
    }
}

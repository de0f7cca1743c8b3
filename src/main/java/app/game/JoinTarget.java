/*
 * Immutable value passed from JoinCredentials to callers and stored by GameJoinUtils; every field
 * is set once in the constructor.
 */
package app.game;

/** Where the game joins: the server's host, port and join password as the backend hands them out. */
public final class JoinTarget {
    public final String host;
    public final int port;
    public final String password;

    public JoinTarget(String host, int port, String password) {
        this.host = host;
        this.port = port;
        this.password = password;
    }
}

/*
 * Immutable record of one server, built by ServerListLoader.parse; only ready can change, so a
 * query on another thread can flag the entry.
 */
package app.game;

/**
 * One entry of the server list (MainActivity.servers): the server's host name, shown as its name,
 * the address it is queried and joined at (nickname and serverPort), and its players online and
 * player limit, shown as "players/maxPlayers".
 */
public final class LaunchParcel {
    /**
     * ServerListLoader sets both id and index to the entry's position in the parsed list.
     */
    public final int id;
    public final int index;
    /** The server's host name (its display name). */
    public final String hostname;
    /** The address the server is queried and joined at. */
    public final String nickname;
    public final int serverPort;
    public final int players;
    public final int maxPlayers;
    public final boolean passwordProtected;
    public final int ping;
    public final String language;
    /** Set once a query answered for this entry. */
    public volatile boolean ready;

    public LaunchParcel(int id, int index, String hostname, String address, int port, int players,
            int maxPlayers, int password, int ping, String language) {
        this.id = id;
        this.index = index;
        this.hostname = hostname;
        // The constructor's address parameter is stored as nickname.
        this.nickname = address;
        this.serverPort = port;
        this.players = players;
        this.maxPlayers = maxPlayers;
        // Any nonzero value counts as protected; ServerListLoader passes 1 or 0.
        this.passwordProtected = password != 0;
        this.ping = ping;
        this.language = language;
    }
}

package app.game;

/**
 * One entry of the server list (MainActivity.servers). The list row shows serverAddress as the
 * server's name and "maxPlayers/gameMode" as its player count, so those fields hold the host name,
 * the players online and the player limit; nickname and serverPort are the address it is queried
 * and joined at.
 */
public final class LaunchParcel {
    public final int id;
    public final int index;
    /** The server's host name (its display name). */
    public final String serverAddress;
    /** The address the server is queried at. */
    public final String nickname;
    public final int serverPort;
    /** Players online. */
    public final int maxPlayers;
    /** Player limit. */
    public final int gameMode;
    public final boolean passwordProtected;
    public final int ping;
    public final String language;
    /** Set once a query answered for this entry. */
    public volatile boolean ready;

    public LaunchParcel(int id, int index, String hostname, String address, int port, int players,
            int maxPlayers, int password, int ping, String language) {
        this.id = id;
        this.index = index;
        this.serverAddress = hostname;
        this.nickname = address;
        this.serverPort = port;
        this.maxPlayers = players;
        this.gameMode = maxPlayers;
        this.passwordProtected = password != 0;
        this.ping = ping;
        this.language = language;
    }
}

/*
 * Immutable record of one favorite server entry; the constructor takes port before ip, unlike the
 * field order.
 */
package app.favorites;

public final class FavoriteServer {
        public final int id;
        public final int serverId;
        public final String ip;
        public final int port;
        public FavoriteServer(int id, int serverId, int port, String ip) {
            this.id = id;
            this.serverId = serverId;
            this.ip = ip;
            this.port = port;
        }
    }

// Stand-in for the game servers' UDP query port (SA-MP query protocol) of the servers the backend lists:
// on 127.0.0.1 at each listed port, 'p' packets are echoed whole and 'i' is answered with the info block
// (password, players, max players, hostname, game mode, language).
package backend;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QueryPort {
    private static final Charset CP1251 = Charset.forName("windows-1251");

    private QueryPort() {}

    static void start() throws Exception {
        Set<Integer> ports = new LinkedHashSet<>();
        Map<String, Object> store = StubStore.get();
        synchronized (store) {
            for (Map<String, Object> s : StubStore.list("servers")) ports.add(((Number) s.get("port")).intValue());
        }
        for (int port : ports) {
            DatagramSocket socket = new DatagramSocket(
                    new InetSocketAddress(StubBackend.address(), port));
            Thread t = new Thread(() -> serve(socket, port), "stub-query-" + port);
            t.setDaemon(true);
            t.start();
        }
    }

    private static void serve(DatagramSocket socket, int port) {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] reply = answer(java.util.Arrays.copyOf(p.getData(), p.getLength()), port);
                if (reply != null) socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static byte[] answer(byte[] req, int port) {
        if (req.length < 11 || req[0] != 'S' || req[1] != 'A' || req[2] != 'M' || req[3] != 'P') return null;
        if (req[10] == 'p') return req;
        // Only 'p' and 'i' get a reply here. An SA-MP server also answers 'r', 'c' and 'd' queries
        // with its rules and player lists; this stub drops those without replying.
        if (req[10] != 'i') return null;
        Map<String, Object> server = null;
        Map<String, Object> store = StubStore.get();
        synchronized (store) {
            List<Map<String, Object>> servers = StubStore.list("servers");
            for (Map<String, Object> s : servers) {
                if (((Number) s.get("port")).intValue() == port) {
                    server = s;
                    break;
                }
            }
            if (server == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(req, 0, 11);
            out.write(Boolean.TRUE.equals(server.get("password")) ? 1 : 0);
            out.writeBytes(le(2, ((Number) server.get("players")).intValue()));
            out.writeBytes(le(2, ((Number) server.get("maxPlayers")).intValue()));
            for (String key : new String[] {"hostname", "gamemode", "language"}) {
                byte[] text = String.valueOf(server.get(key)).getBytes(CP1251);
                out.writeBytes(le(4, text.length));
                out.writeBytes(text);
            }
            return out.toByteArray();
        }
    }

    private static byte[] le(int size, int value) {
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
        return java.util.Arrays.copyOf(b.array(), size);
    }
}

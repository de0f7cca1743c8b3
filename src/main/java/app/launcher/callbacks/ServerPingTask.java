/*
 * Refreshes one entry of MainActivity.servers off the main thread with two UDP exchanges.
 * doInBackground takes the list index, skips entries that are out of range or already ready,
 * resolves the stored address and opens a socket with a 2 s receive timeout. It sends a ping
 * carrying a 4-byte challenge and, only if the reply echoes it, sends an info query and parses
 * password flag, player counts and strings from the answer. On success the entry is replaced by a
 * new LaunchParcel marked ready and the activity refreshes its lists; the socket is then closed.
 */
package app.launcher.callbacks;

import android.os.AsyncTask;

import com.calbetia.roleplay.launcher.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;

import app.game.LaunchParcel;
import app.game.SampQuery;

/**
 * Background AsyncTask that queries a single {@code MainActivity.servers}
 * entry over the SA-MP UDP query protocol via {@link app.game.SampQuery}
 * and replaces the entry with the refreshed status (password / players /
 * max players / hostname / language).
 */
public final class ServerPingTask extends AsyncTask<Integer, Void, Void> {

    public final MainActivity activity;

    public ServerPingTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Integer[] params) {
        // The index is the first argument given to execute; any further arguments are ignored.
        int myIndex = params[0];

        ArrayList<LaunchParcel> servers = MainActivity.servers;
        // The size check stops an index past the end of the list; the ready flag stops an entry
        // that was already refreshed from being queried again.
        if (servers.size() > myIndex && !servers.get(myIndex).ready) {
            // The entry's nickname field is used as the host name or address to resolve and query.
            final String address = servers.get(myIndex).nickname;
            final int    port    = servers.get(myIndex).serverPort;
            final SampQuery query = new SampQuery();
            query.socket = null;
            query.address = null;
            query.hostAddress = "";
            query.random = new Random();
            // valid starts true and is cleared by a failed lookup or socket creation; either
            // failure skips both exchanges but still reaches the close below.
            query.valid = true;
            try {
                // getByName may do a blocking DNS lookup, one reason this work stays in
                // doInBackground.
                query.hostAddress = (query.address = InetAddress.getByName(address)).getHostAddress();
            } catch (UnknownHostException e) {
                query.valid = false;
            }
            // Each receive on this socket waits at most 2000 ms before throwing a timeout
            // exception.
            try {
                (query.socket = new DatagramSocket()).setSoTimeout(2000);
            } catch (SocketException e) {
                query.valid = false;
            }
            query.port = port;

            if (query.valid) {
                DatagramSocket socket = query.socket;
                if (socket != null) {
                    // Ping: "p" followed by 4 random bytes that the server echoes back.
                    byte[] challenge = new byte[4];
                    query.random.nextBytes(challenge);
                    challenge[0] = (byte) (challenge[0] % 100 + 110 & 0xff);
                    challenge[1] %= -128;
                    challenge[2] %= -128;
                    challenge[3] = (byte) (challenge[3] % 50 & 0xff);

                    byte[] pingReply;
                    try {
                        DatagramPacket packet = query.buildPacket("p".concat(new String(challenge, "windows-1251")));
                        try {
                            socket.send(packet);
                        } catch (IOException ignored) {
                        }
                        // Send and receive errors are swallowed; on a timeout the buffer stays all
                        // zeros and fails the 'p' check below.
                        DatagramPacket reply = new DatagramPacket(new byte[3072], 3072);
                        try {
                            socket.receive(reply);
                        } catch (IOException ignored) {
                        }
                        pingReply = reply.getData();
                    } catch (UnsupportedEncodingException e) {
                        // If the charset is unsupported, pingReply is null and the info query is
                        // skipped.
                        e.printStackTrace();
                        pingReply = null;
                    }

                    // Offset 10 must hold 'p' and offsets 11 to 14 the four challenge bytes; for a
                    // challenge of 120, 5, -3, 7 the reply must carry 'p', 120, 5, -3, 7 there.
                    if (pingReply != null
                            && pingReply[10] == 'p' && pingReply[11] == challenge[0] && pingReply[12] == challenge[1]
                            && pingReply[13] == challenge[2] && pingReply[14] == challenge[3]) {
                        DatagramSocket infoSocket = query.socket;
                        String[] info = new String[6];
                        try {
                            DatagramPacket packet = query.buildPacket("i");
                            if (infoSocket != null) {
                                try {
                                    infoSocket.send(packet);
                                } catch (IOException ignored) {
                                }
                            }
                            byte[] response;
                            if (infoSocket == null) {
                                response = new byte[3072];
                            } else {
                                DatagramPacket reply = new DatagramPacket(new byte[3072], 3072);
                                // A lost reply times out into the catch below, like a garbled one.
                                infoSocket.receive(reply);
                                response = reply.getData();
                            }
                            ByteBuffer bb = ByteBuffer.wrap(response);
                            // From offset 11, in little-endian order: one flag byte (0 gives "0",
                            // anything else "1"), two 16-bit counts for players and max players,
                            // then three strings each preceded by a 32-bit length.
                            bb.order(ByteOrder.LITTLE_ENDIAN);
                            ((Buffer) bb).position(11);
                            info[0] = bb.get() == 0 ? "0" : "1";
                            info[1] = String.valueOf(bb.getShort());
                            info[2] = String.valueOf(bb.getShort());
                            info[3] = readString(bb);
                            info[4] = readString(bb);
                            info[5] = readString(bb);
                        } catch (Exception e) {
                            // Any timeout, short reply or bad length lands here with info null, so
                            // the entry stays unchanged and not ready, and a later task for the
                            // same index queries it again.
                            info = null;
                        }

                        if (info != null) {
                        String hostname = info[3];
                        String nickname = servers.get(myIndex).nickname;
                        int serverPort = servers.get(myIndex).serverPort;
                        int players = Integer.parseInt(info[1]);
                        int maxPlayers = Integer.parseInt(info[2]);
                        int passwordStatus = Integer.parseInt(info[0]);
                        String language = info[5];
                        // The new parcel keeps the entry's address and port, uses myIndex for its
                        // first two arguments and takes hostname, counts, password flag and
                        // language (the third string) from the reply.
                        servers.set(myIndex, new LaunchParcel(
                                myIndex, myIndex,
                                hostname,
                                nickname,
                                serverPort,
                                players,
                                maxPlayers,
                                passwordStatus,
                                0,
                                language));

                        // ready is set on the new parcel after set(), so later tasks for this
                        // index return without querying.
                        servers.get(myIndex).ready = true;

                        // Called only when the entry was replaced.
                        activity.refreshServerLists();
                        }
                    }
                }
            }
            // Runs after every query attempt that passed the range and ready check, whether or not
            // it succeeded.
            DatagramSocket closing = query.socket;
            if (closing != null) {
                closing.close();
            }
        }

        return null;
    }

    private static String readString(ByteBuffer bb) {
        // A negative length or one longer than the bytes left throws BufferUnderflowException,
        // caught in doInBackground, so the whole reply is dropped; for example a length of 25 with
        // 20 bytes remaining throws.
        int length = bb.getInt();
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        return SampQuery.readBytes(length, bb);
    }

    @Override
    public void onPostExecute(Void unused) {
        // Adds nothing; the results reach the list and the activity from inside doInBackground.
        super.onPostExecute(unused);
    }
}

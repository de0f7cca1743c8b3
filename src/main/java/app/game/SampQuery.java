/*
 * Builds query packets for one server and decodes strings from its replies. address and port must
 * be set before buildPacket, since both go into the header and become the packet's destination.
 */
package app.game;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * One game server's UDP query port (ServerPingTask): packets are "SAMP", the server's IPv4 address,
 * its port (little endian) and the opcode with its payload; strings are windows-1251.
 */
public final class SampQuery {
    public DatagramSocket socket;
    public InetAddress address;
    public String hostAddress;
    public Random random;
    public boolean valid;
    public int port;

    public DatagramPacket buildPacket(String opcode) throws UnsupportedEncodingException {
        byte[] payload = opcode.getBytes("windows-1251");
        // Ten header bytes come first: four magic characters, four address bytes and two port
        // bytes, followed by the opcode payload. Example: a one-character opcode gives an 11-byte
        // packet.
        byte[] data = new byte[10 + payload.length];
        data[0] = 'S';
        data[1] = 'A';
        data[2] = 'M';
        data[3] = 'P';
        byte[] ip = address != null ? address.getAddress() : null;
        // Only a 4-byte IPv4 address is copied; any other address leaves bytes 4 to 7 at their
        // initial zero.
        if (ip != null && ip.length == 4) {
            System.arraycopy(ip, 0, data, 4, 4);
        }
        // Low byte first: port 7777 (0x1E61) is written as 0x61 then 0x1E.
        data[8] = (byte) (port & 0xFF);
        data[9] = (byte) ((port >> 8) & 0xFF);
        System.arraycopy(payload, 0, data, 10, payload.length);
        return new DatagramPacket(data, data.length, address, port);
    }

    public static String readBytes(int length, ByteBuffer bb) {
        byte[] bytes = new byte[length];
        // Reads exactly length bytes and advances the buffer; a shorter remainder throws
        // BufferUnderflowException.
        bb.get(bytes);
        try {
            return new String(bytes, "windows-1251");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if windows-1251 is unavailable.
            return new String(bytes);
        }
    }
}

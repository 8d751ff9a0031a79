package door;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in for the door device (its Wi-Fi side), which can't be had: a WebSocket server on this
 * machine, on the port the app dials (7681). An open command is the ASCII bytes "UOD:" + secret
 * (see README, door key); the stand-in answers "UOD:OK" when the secret is its own and "UOD:ERR"
 * otherwise. Run: java door.StandInDoor [port] [secret].
 */
public class StandInDoor extends WebSocketServer {

    private final byte[] expected;

    public StandInDoor(int port, String secret) {
        super(new InetSocketAddress("127.0.0.1", port));
        expected = ("UOD:" + secret).getBytes(Charset.forName("US-ASCII"));
        setReuseAddr(true);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] cmd = new byte[message.remaining()];
        message.get(cmd);
        boolean ok = Arrays.equals(cmd, expected);
        conn.send(ByteBuffer.wrap((ok ? "UOD:OK" : "UOD:ERR").getBytes(Charset.forName("US-ASCII"))));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        onMessage(conn, ByteBuffer.wrap(message.getBytes(Charset.forName("US-ASCII"))));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }

    public static void main(String[] args) {
        new StandInDoor(args.length > 0 ? Integer.parseInt(args[0]) : 7681,
                args.length > 1 ? args[1] : "5f3a9c").start();
    }
}

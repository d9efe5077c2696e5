/*
 * Connects a second player straight to the server over a socket and speaks its framing: a
 * four-byte length, then a two-byte action and its body. The constructor sends the four setup
 * actions in order and blocks until the reader thread sees a 1011 reply. That thread runs for as
 * long as the socket stays open and copies every 3001 reply into lines.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player for tests that need one: a bare client that registers, makes a role, enters the
 * game and then chats, speaking the wire format directly. It keeps the chat lines it receives.
 */
final class Peer {

    final String role;
    final List<String> lines = new ArrayList<>();
    private final Socket socket;
    private final DataOutputStream out;
    /**
     * Set by the reader thread and polled by the constructor's wait, so it is volatile.
     */
    private volatile boolean inGame;

    Peer(int port, String account, String role, int job) throws IOException {
        this.role = role;
        socket = new Socket("127.0.0.1", port);
        out = new DataOutputStream(socket.getOutputStream());
        // The reader starts before the first send, so the 1011 reply that releases the constructor
        // is always read; as a daemon it cannot keep the JVM alive.
        Thread reader = new Thread(this::read);
        reader.setDaemon(true);
        reader.start();
        send(1002, o -> {
            o.writeUTF(account);
            o.writeUTF("secret1");
            for (int i = 0; i < 3; i++) {
                o.writeUTF("");
            }
            o.writeBoolean(true);
            o.writeUTF("");
            o.writeUTF("11");
        });
        send(1003, o -> {
            o.writeUTF(account);
            o.writeByte(0);
            o.writeByte(1);
            o.writeUTF("jx2");
            o.writeByte(6);
            o.writeUTF("secret1");
            o.writeUTF("11");
        });
        send(1012, o -> {
            o.writeUTF(role);
            o.writeByte(job);
            o.writeByte(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeByte(0);
            o.writeByte(0);
        });
        send(1011, o -> {
            o.writeByte(0);
            o.writeUTF(account);
            o.writeUTF(role);
            o.writeByte(1);
            o.writeShort(240);
            o.writeShort(320);
            o.writeShort(0);
        });
        // Waits, with a limit of 10000 passed to Emulator.waitFor, for the 1011 reply that sets
        // inGame.
        Emulator.waitFor(() -> inGame, 10000);
    }

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Synchronized so that a frame sent from the test thread cannot interleave with another frame
     * sent at the same time; the body is buffered first so that its size, including the two-byte
     * action, can go in front of it.
     */
    synchronized void send(int action, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeShort(action);
        body.write(o);
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
        out.flush();
    }

    void say(int channel, String target, String text) throws IOException {
        send(3001, o -> {
            o.writeByte(channel);
            o.writeUTF(target);
            o.writeUTF(text);
        });
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                // Each reply is read whole by its length prefix and parsed from memory; one byte
                // after the action is skipped in every reply.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                DataInputStream reply = new DataInputStream(new ByteArrayInputStream(body));
                int action = reply.readShort();
                reply.readByte();
                if (action == 1011) {
                    inGame = true;
                } else if (action == 3001) {
                    int tab = reply.readByte();
                    // lines is filled on the reader thread, so the add locks it, and code reading
                    // lines should lock it too.
                    synchronized (lines) {
                        lines.add(tab + " " + reply.readUTF());
                    }
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    void close() throws IOException {
        socket.close();
    }
}

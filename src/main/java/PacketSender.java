import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. Every frame on the socket, both ways, is a 4-byte big-endian
 * length and then the body. A request body is exactly what send is given; a reply body is the
 * short action, the byte response and the fields. A reader thread queues whole reply bodies, and
 * the canvas takes them with nextReply on the game thread. The system property "server.address"
 * (host:port), when set, replaces every address the code passes.
 */
final class PacketSender implements Runnable {

    static String clientVersion = "11";
    static String deviceId;
    static String notice;
    static boolean loggedIn;
    static boolean inGame;
    static short serverLevel;
    static short serverState;
    static int roleId;

    /**
     * The connection send writes to: the one built last.
     */
    private static PacketSender current;

    long serverTime;
    byte serverFlag;
    String account;

    private String address;
    private String connectedAddress;
    private StreamConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private final Vector replies = new Vector();

    PacketSender(GameCanvas canvas, String address) {
        setAddress(address, true);
        current = this;
    }

    /**
     * Points the connection at host:port. The next connect or send reaches it; a socket already
     * open to the same address is kept.
     */
    final void setAddress(String address, boolean replace) {
        String setting = System.getProperty("server.address");
        this.address = setting != null ? setting : address;
    }

    final synchronized void connect() {
        if (socket != null && address.equals(connectedAddress)) {
            return;
        }
        close();
        try {
            socket = (StreamConnection) Connector.open("socket://" + address);
            input = socket.openDataInputStream();
            output = socket.openDataOutputStream();
            connectedAddress = address;
            new Thread(this).start();
        } catch (Exception e) {
            socket = null;
        }
    }

    final synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
                input.close();
                output.close();
            }
        } catch (Exception e) {
        }
        socket = null;
        connectedAddress = null;
    }

    final void setAccount(String account) {
        this.account = account;
    }

    public final void run() {
        DataInputStream in = input;
        try {
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                replies.addElement(body);
            }
        } catch (Exception e) {
            synchronized (this) {
                if (input == in) {
                    socket = null;
                    connectedAddress = null;
                }
            }
        }
    }

    /**
     * The oldest reply not yet handed on, or null.
     */
    final byte[] nextReply() {
        synchronized (replies) {
            if (replies.isEmpty()) {
                return null;
            }
            byte[] reply = (byte[]) replies.elementAt(0);
            replies.removeElementAt(0);
            return reply;
        }
    }

    private synchronized void write(byte[] data) throws Exception {
        connect();
        output.writeInt(data.length);
        output.write(data);
        output.flush();
    }

    static void send(byte[] data) {
        try {
            current.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void requestServerList() {
        send(new byte[]{(byte) (9950 >> 8), (byte) 9950});
    }

    static void register(String account, String password, String phone, String channel, String code, boolean withCode, String extra, String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(1002);
            out.writeUTF(account);
            out.writeUTF(password);
            out.writeUTF(phone);
            out.writeUTF(channel);
            out.writeUTF(code);
            out.writeBoolean(withCode);
            out.writeUTF(extra);
            out.writeUTF(version);
            send(bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    static void sendQuickCreate(String client, byte race, byte job, int color0, int color1, byte sex) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(1017);
            out.writeUTF(client);
            out.writeByte(race);
            out.writeByte(job);
            out.writeInt(color0);
            out.writeInt(color1);
            out.writeByte(sex);
            send(bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    static void setRoleId(int id) {
        roleId = id;
    }

    static String readDeviceId() {
        String id = System.getProperty("com.nokia.mid.imei");
        return id != null ? id : "";
    }
}

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the stand-in server in-process on a free loopback port for a test class, points the client
 * at it, and gives each test empty record stores and a stopped MIDlet afterwards.
 */
public abstract class ClientTest {

    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0);
        System.setProperty("server.address", "127.0.0.1:" + server.port);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Before
    public void freshStores() {
        Emulator.useStoreFolder(getClass().getSimpleName());
    }

    @After
    public void stopClient() {
        Emulator.stopLast();
    }

    /**
     * The in-game notice once it shows.
     */
    static String notice(Emulator e) {
        e.until(() -> e.canvas.screen.kind == 2);
        return (String) Emulator.value(e.canvas.screen, "noticeText");
    }
}

/*
 * Drives the editor's remote-file features end to end against an in-process SSH server with an
 * SFTP subsystem, started once for the class and stopped after all tests. Each test gets a fresh
 * editor frame and clicks through the connection and save dialogs via the Gui helpers. It checks
 * each result both in the window (status text, mode, title, editor text) and on disk under root,
 * which the server exposes as the remote filesystem. connect and saveToServer leave their dialogs
 * open and return them, so the caller decides when to click, wait for closing or dispose.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Against a real SSH server on 127.0.0.1:22, the code's port, whose key is in ~/.ssh/known_hosts. */
class SftpTest {

    /**
     * One server instance, shared by every test in the class.
     */
    static SshServer server;
    /**
     * Local directory the SFTP root maps to, so tests seed and check remote files with plain Files
     * calls.
     */
    static Path root;
    JFrame frame;
    JTextPane text;

    @BeforeAll
    static void startServer() throws Exception {
        root = Files.createDirectories(Path.of("target/sftp-root")).toAbsolutePath();
        // The host key is generated on first use and kept in this file, so later runs reuse the
        // same key.
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(Path.of("target/hostkey.ser"));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(22);
        server.setKeyPairProvider(keys);
        // Only user "user" with password "secret" logs in; the wrong-password cases depend on
        // every other pair failing.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Remote paths resolve under root, so "/doc.txt" on the server is target/sftp-root/doc.txt
        // here.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        // Takes the first key pair the provider serves, the one the running server presents.
        KeyPair key = keys.loadKeys(null).iterator().next();
        Path knownHosts = Path.of(System.getProperty("user.home"), ".ssh", "known_hosts");
        Files.createDirectories(knownHosts.getParent());
        // writeString replaces the file's whole content with this single line, so the client's
        // host-key check finds the test server's key for 127.0.0.1.
        Files.writeString(knownHosts, "127.0.0.1 " + PublicKeyEntry.toString(key.getPublic()) + "\n");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // stop(true) closes at once rather than waiting for open sessions to end.
        server.stop(true);
    }

    @BeforeEach
    void start() throws Exception {
        // A new frame per test keeps editor text, mode and the open connection from carrying over
        // between tests.
        frame = Gui.start();
        text = Gui.editor(frame);
    }

    @AfterEach
    void close() {
        Gui.edt(frame::dispose);
    }

    /** Opens «Удалённое подключение», fills one tab and returns the dialog. */
    JDialog connect(int tab, String host, String user, String password, String path, String hint) throws Exception {
        Gui.later(Gui.button(frame, "Удалённое подключение")::doClick);
        JDialog d = Gui.dialog("Удалённое подключение");
        // The predicate accepts any tabbed pane, so the first one found is used; the tests pair
        // tab 0 with the open button and tab 1 with the create button, and their path fields carry
        // different labels, passed in as hint.
        Container panel = (Container) Gui.find(d, JTabbedPane.class, t -> true).getComponentAt(tab);
        Gui.edt(() -> {
            Gui.field(panel, "IP адрес").setText(host);
            Gui.field(panel, "Имя пользователя").setText(user);
            Gui.field(panel, "Пароль для входа").setText(password);
            Gui.field(panel, hint).setText(path);
        });
        return d;
    }

    JDialog saveToServer(String path) throws Exception {
        Gui.later(Gui.button(frame, "Сохранить на сервер")::doClick);
        JDialog d = Gui.dialog("Сохранение на сервер");
        // The predicate takes the first text field in the save dialog, which receives the remote
        // path.
        Gui.edt(() -> Gui.find(d, JTextField.class, f -> true).setText(path));
        Gui.later(Gui.button(d, "Сохранить")::doClick);
        // Returned so the caller can wait for it to close on success or dispose it after an error.
        return d;
    }

    @Test
    void openLoadsRemoteTextAndSaveWritesItBack() throws Exception {
        Files.writeString(root.resolve("doc.txt"), "line1\r\nline2\r\n");
        JDialog d = connect(0, "127.0.0.1", "user", "secret", "/doc.txt", "Полный путь и имя файла");
        Gui.later(Gui.button(d, "Открыть файл")::doClick);
        Gui.waitFor(() -> !d.isShowing());
        // The 11 characters are "line1\nline2": the CRLF pairs become single newlines and the
        // trailing one is dropped, leaving 2 lines.
        Gui.waitFor(() -> Gui.texts(Gui.status(frame)).contains("Символов: 11  |  Строк: 2"));
        assertEquals(EditorMode.SFTP, Gui.get(Gui.status(frame)::getMode));
        assertEquals("127.0.0.1 : /doc.txt", Gui.get(frame::getTitle));
        assertEquals("line1\nline2", Gui.get(text::getText));
        assertTrue(Gui.button(frame, "Сохранить на сервер").isShowing());
        // Connection settings are stored in the home directory; host, user and path must be there,
        // the password must not.
        String settings = Files.readString(Path.of(System.getProperty("user.home"), ".textpad_sftp.properties"));
        assertTrue(settings.contains("sftp.host=127.0.0.1") && settings.contains("sftp.user=user")
                && settings.contains("sftp.path=/doc.txt"), settings);
        assertFalse(settings.contains("secret"));

        Gui.type(text, "!");
        JDialog save = saveToServer("/doc.txt");
        JDialog done = Gui.dialog("Готово");
        Gui.edt(done::dispose);
        // The file is written back with "\n" line ends and no trailing newline, matching the
        // loaded text plus the typed "!".
        assertEquals("line1\nline2!", Files.readString(root.resolve("doc.txt")));
        // No "doc.txt.tmp" may remain beside the target after a successful save.
        assertFalse(Files.exists(root.resolve("doc.txt.tmp")));
        Gui.waitFor(() -> Gui.status(frame).getMode() == EditorMode.SFTP);
        Gui.waitFor(() -> !save.isShowing());

        // A directory at the target path makes the save fail with a message calling it a folder
        // and puts the status into ERROR mode.
        Files.createDirectories(root.resolve("folder"));
        JDialog folder = saveToServer("/folder");
        JDialog error = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(error).contains("является папкой"), Gui.texts(error));
        assertEquals(EditorMode.ERROR, Gui.status(frame).getMode());
        Gui.edt(error::dispose);
        Gui.edt(folder::dispose);
    }

    @Test
    void createMakesAnEmptyFileAndAsksBeforeOverwriting() throws Exception {
        Files.deleteIfExists(root.resolve("new.txt"));
        // Text in the editor before create; the status check below, 0 characters and 1 line, shows
        // create clears it.
        Gui.type(text, "old");
        JDialog d = connect(1, "127.0.0.1", "user", "secret", "/new.txt", "Путь и имя нового файла");
        Gui.later(Gui.button(d, "✨ Создать файл")::doClick);
        Gui.waitFor(() -> !d.isShowing());
        Gui.waitFor(() -> Gui.texts(Gui.status(frame)).contains("Символов: 0  |  Строк: 1"));
        assertEquals(EditorMode.SFTP, Gui.get(Gui.status(frame)::getMode));
        // A created file's title carries the "(новый)" marker.
        assertEquals("127.0.0.1 : /new.txt (новый)", Gui.get(frame::getTitle));
        assertEquals(0, Files.size(root.resolve("new.txt")));
        assertTrue(Gui.button(frame, "Сохранить на сервер").isShowing());

        // Makes the file exist, so the next create must ask before overwriting.
        Files.writeString(root.resolve("new.txt"), "keep");
        JDialog again = connect(1, "127.0.0.1", "user", "secret", "/new.txt", "Путь и имя нового файла");
        Gui.later(Gui.button(again, "✨ Создать файл")::doClick);
        // Answering no leaves the connect dialog open and the file content unchanged.
        Gui.answer(Gui.dialog("Файл существует"), JOptionPane.NO_OPTION);
        Gui.waitFor(() -> again.isShowing());
        assertEquals("keep", Files.readString(root.resolve("new.txt")));
        Gui.later(Gui.button(again, "✨ Создать файл")::doClick);
        // Answering yes closes the dialog and truncates the file to zero bytes.
        Gui.answer(Gui.dialog("Файл существует"), JOptionPane.YES_OPTION);
        Gui.waitFor(() -> !again.isShowing());
        assertEquals(0, Files.size(root.resolve("new.txt")));

        // a failed create keeps the open file's connection
        JDialog failed = connect(1, "127.0.0.1", "user", "wrong", "/other.txt", "Путь и имя нового файла");
        Gui.later(Gui.button(failed, "✨ Создать файл")::doClick);
        Gui.edt(Gui.dialog("Ошибка")::dispose);
        Gui.edt(failed::dispose);
        // The create emptied the editor, so the saved file holds exactly "kept".
        Gui.type(text, "kept");
        saveToServer("/new.txt");
        Gui.edt(Gui.dialog("Готово")::dispose);
        assertEquals("kept", Files.readString(root.resolve("new.txt")));
    }

    @Test
    void wrongPasswordAndEmptyFieldsGiveTheirMessages() throws Exception {
        // The server rejects "wrong", so the error text starts with the connect-failure prefix
        // followed by the reason.
        JDialog d = connect(0, "127.0.0.1", "user", "wrong", "/doc.txt", "Полный путь и имя файла");
        Gui.later(Gui.button(d, "Открыть файл")::doClick);
        JDialog error = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(error).startsWith("Не удалось подключиться: Auth fail"), Gui.texts(error));
        Gui.edt(error::dispose);
        assertEquals(EditorMode.ERROR, Gui.status(frame).getMode());

        // The dialog stays open after the failed login, so the same one is reused with the IP
        // cleared to trigger the empty-field message.
        Gui.edt(() -> Gui.field(d, "IP адрес").setText(""));
        Gui.later(Gui.button(d, "Открыть файл")::doClick);
        JDialog empty = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(empty).contains("Заполните IP, имя пользователя и путь к файлу."));
        Gui.edt(empty::dispose);
        Gui.edt(d::dispose);
    }
}

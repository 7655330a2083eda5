/*
 * Covers saving, opening, the recent-files list, default folders and image insertion through the
 * same dialogs a user drives. Before each test it deletes the recent-files record and the
 * user-dirs config under user.home, creates a temporary folder under target for documents, and
 * starts a window. fill and save open a dialog with its Ctrl shortcut via Gui.later, since the
 * dialog is modal, and fill its path and name fields. Results are checked on disk, in
 * RecentFiles.load, in the status mode and title, and in the reopened styled document.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FilesTest {

    static final File HOME = new File(System.getProperty("user.home"));
    File dir;
    JFrame frame;
    JTextPane text;
    TextPad_PREM.StatusBar status;

    @BeforeEach
    void start() throws Exception {
        new File(HOME, ".textpad_recent").delete();
        new File(HOME, ".config/user-dirs.dirs").delete();
        dir = Files.createTempDirectory(new File("target").toPath(), "docs").toFile();
        frame = Gui.start();
        text = Gui.editor(frame);
        status = Gui.status(frame);
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    /** Opens the save or open dialog with its shortcut, fills path and name and presses its button. */
    JDialog fill(int key, String title, String path, String name) throws Exception {
        Gui.later(() -> Gui.key(text, key, InputEvent.CTRL_DOWN_MASK));
        JDialog d = Gui.dialog(title);
        List<JTextField> fields = Gui.all(d.getContentPane(), JTextField.class);
        Gui.edt(() -> { fields.get(0).setText(path); fields.get(1).setText(name); });
        return d;
    }

    void save(String name) throws Exception {
        JDialog d = fill(KeyEvent.VK_S, "Сохранение:", dir.getPath(), name);
        Gui.later(Gui.button(d, "Сохранить в файл")::doClick);
        Gui.waitFor(() -> !d.isShowing());
    }

    @Test
    void nameThenSaveWritesSerAndRecentFile() throws Exception {
        JTextComponent name = Gui.field(frame, "Введите имя документа...");
        // The name is entered with a .txt ending; the panel then shows Заметка.ser, the field is
        // emptied and its hint label is gone altogether, as TextPrompt.dispose leaves it.
        Gui.edt(() -> name.setText("Заметка.txt"));
        Gui.edt(Gui.button(frame, "Сохранить название")::doClick);
        assertTrue(Gui.texts(frame.getContentPane()).contains("Заметка.ser\n"));
        assertEquals("", name.getText());
        assertTrue(Gui.all(name, JLabel.class).isEmpty());
        Gui.type(text, "текст");

        Gui.later(Gui.button(frame, "Сохранить файл")::doClick);
        JDialog d = Gui.dialog("Сохранение:");
        List<JTextField> fields = Gui.all(d.getContentPane(), JTextField.class);
        // The save dialog is prefilled with the chosen name, so only the folder is set.
        assertEquals("Заметка.ser", fields.get(1).getText());
        Gui.edt(() -> fields.get(0).setText(dir.getPath()));
        Gui.later(Gui.button(d, "Сохранить в файл")::doClick);
        Gui.waitFor(() -> !d.isShowing());
        File saved = new File(dir, "Заметка.ser");
        assertTrue(saved.length() > 0);
        assertEquals(EditorMode.EDITING, status.getMode());
        assertEquals("Заметка.ser", frame.getTitle());
        assertEquals(saved.getAbsoluteFile(), RecentFiles.load().get(0));

        // A folder that does not exist makes the save fail with an error dialog and the ERROR
        // mode; both dialogs are then closed by hand.
        JDialog bad = fill(KeyEvent.VK_S, "Сохранение:", new File(dir, "нет/папки").getPath(), "x.ser");
        Gui.later(Gui.button(bad, "Сохранить в файл")::doClick);
        JDialog error = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(error).startsWith("Ошибка сохранения: "));
        assertEquals(EditorMode.ERROR, status.getMode());
        Gui.edt(error::dispose);
        Gui.edt(bad::dispose);
    }

    @Test
    void openBringsBackTextFormattingAndLiveListeners() throws Exception {
        Gui.type(text, "ab\ncd");
        Gui.edt(() -> { text.select(0, 2); Gui.find(frame, JComboBox.class, c -> "Цвета".equals(c.getToolTipText())).setSelectedItem("Красный"); });
        String longName = "очень-длинное-имя-документа-для-списка.ser";
        save(longName);
        Gui.edt(() -> text.setText(""));

        Gui.later(Gui.button(frame, "Добавить файл")::doClick);
        JDialog d = Gui.dialog("Добавление:");
        List<JTextField> fields = Gui.all(d.getContentPane(), JTextField.class);
        // Setting both fields to other values first proves that picking the recent entry
        // overwrites them.
        Gui.edt(() -> { fields.get(0).setText(HOME.getPath()); fields.get(1).setText("?"); });
        JComboBox<?> recent = Gui.find(d, JComboBox.class, c -> true);
        // Long names are shown as their first 29 characters plus "...", while the name field gets
        // the full name.
        assertEquals(longName.substring(0, 29) + "...", recent.getItemAt(0));
        // Clearing the selection first makes choosing entry 0 a real selection change.
        Gui.edt(() -> { recent.setSelectedIndex(-1); recent.setSelectedIndex(0); });
        assertEquals(dir.getAbsolutePath(), fields.get(0).getText());
        assertEquals(longName, fields.get(1).getText());
        Gui.later(Gui.button(d, "Добавить файл")::doClick);
        Gui.waitFor(() -> !d.isShowing());
        // Opening restores the text and its red first run, and the status bar recounts 5
        // characters on 2 lines.
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 5  |  Строк: 2"));
        assertEquals(EditorMode.EDITING, Gui.get(status::getMode));
        assertEquals(longName, Gui.get(frame::getTitle));

        assertEquals("ab\ncd", Gui.get(text::getText));
        StyledDocument doc = text.getStyledDocument();
        assertEquals(Color.RED, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));
        // the status bar, the unsaved mark and undo follow the opened document
        Gui.edt(() -> text.setCaretPosition(5));
        Gui.type(text, "e");
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 6  |  Строк: 2"));
        assertEquals(EditorMode.UNSAVED, status.getMode());
        // Undo after opening removes the typed "e", so the undo history is tied to the opened
        // document.
        Gui.key(text, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("ab\ncd", Gui.get(text::getText));

        // Ctrl+G opens the open dialog; a name missing from the folder gives a "Файл не найден:"
        // error and the ERROR mode.
        JDialog missing = fill(KeyEvent.VK_G, "Добавление:", dir.getPath(), "нет.ser");
        Gui.later(Gui.button(missing, "Добавить файл")::doClick);
        JDialog error = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(error).startsWith("Файл не найден:"));
        assertEquals(EditorMode.ERROR, status.getMode());
        Gui.edt(error::dispose);
        Gui.edt(missing::dispose);
    }
    @Test
    void withoutRecentFilesTheDialogOffersTheDesktopAndAPlaceholder() throws Exception {
        File desktop = new File(HOME, "Стол");
        desktop.mkdirs();
        new File(HOME, ".config").mkdirs();
        // The config names a desktop folder, which is created, and a documents folder, which is
        // not; the save dialog's folder field must start at the desktop path.
        Files.writeString(new File(HOME, ".config/user-dirs.dirs").toPath(),
                "# xdg\nXDG_DOCUMENTS_DIR=\"$HOME/Docs\"\nXDG_DESKTOP_DIR=\"$HOME/Стол\"\n");
        Gui.later(() -> Gui.key(text, KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        JDialog d = Gui.dialog("Сохранение:");
        List<JTextField> fields = Gui.all(d.getContentPane(), JTextField.class);
        assertEquals(desktop.getAbsolutePath(), fields.get(0).getText());
        JComboBox<?> recent = Gui.find(d, JComboBox.class, c -> true);
        // With no recent files the first item is a placeholder, and choosing it leaves the folder
        // field unchanged.
        assertEquals("— нет недавних файлов —", recent.getItemAt(0));
        Gui.edt(() -> recent.setSelectedIndex(0));
        assertEquals(desktop.getAbsolutePath(), fields.get(0).getText());
        Gui.edt(d::dispose);
    }

    @Test
    void openRefusesAClassOutsideThePlatformAndTheProgram() throws Exception {
        // The file holds a serialized exception from a third-party library; opening it must fail
        // with an error mentioning REJECTED and switch to ERROR.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "foreign.ser")))) {
            out.writeObject(new com.jcraft.jsch.JSchException("foreign"));
        }
        JDialog d = fill(KeyEvent.VK_G, "Добавление:", dir.getPath(), "foreign.ser");
        Gui.later(Gui.button(d, "Добавить файл")::doClick);
        JDialog error = Gui.dialog("Ошибка");
        assertTrue(Gui.texts(error).contains("REJECTED"), Gui.texts(error));
        assertEquals(EditorMode.ERROR, status.getMode());
        Gui.edt(error::dispose);
    }

    JLabel image() {
        // An inserted image sits in the document as a component attribute on its character, here a
        // JLabel carrying the icon.
        return (JLabel) StyleConstants.getComponent(text.getStyledDocument().getCharacterElement(0).getAttributes());
    }

    @Test
    void insertedImageWrapsTextAndSurvivesSaveAndOpen() throws Exception {
        File png = new File(dir, "pic.png");
        ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // The insert routine is private and static, hence setAccessible and a null receiver; it
        // runs through Gui.later because it opens a modal dialog.
        Method insert = TextPad_PREM.class.getDeclaredMethod("insertImageWithFloat", JTextPane.class, File.class);
        insert.setAccessible(true);
        Gui.later(() -> {
            try { insert.invoke(null, text, png); } catch (Exception e) { throw new RuntimeException(e); }
        });
        JDialog d = Gui.dialog("Вставка картинки");
        List<JSpinner> spinners = Gui.all(d.getContentPane(), JSpinner.class);
        Gui.edt(() -> {
            // Setting width 40 on the 80×40 image makes the height spinner follow to 20, keeping
            // the ratio; combo entry 1 gives the paragraph the indents checked below.
            spinners.get(0).setValue(40);
            Gui.find(d, JComboBox.class, c -> true).setSelectedIndex(1);
        });
        assertEquals(20, spinners.get(1).getValue());
        Gui.later(Gui.button(d, "Вставить")::doClick);
        Gui.waitFor(() -> !d.isShowing());

        assertEquals(40, image().getIcon().getIconWidth());
        assertEquals(20, image().getIcon().getIconHeight());
        AttributeSet para = text.getStyledDocument().getParagraphElement(0).getAttributes();
        // Left indent 50 with first-line indent -50 puts the first line, holding the image, at 0
        // and every later line at 50.
        assertEquals(50f, StyleConstants.getLeftIndent(para));
        assertEquals(-50f, StyleConstants.getFirstLineIndent(para));

        save("pic.ser");
        Gui.edt(() -> text.setText(""));
        JDialog open = fill(KeyEvent.VK_G, "Добавление:", dir.getPath(), "pic.ser");
        Gui.later(Gui.button(open, "Добавить файл")::doClick);
        Gui.waitFor(() -> !open.isShowing());
        // The component attribute is awaited, as the image may reappear only after the dialog has
        // closed.
        Gui.waitFor(() -> StyleConstants.getComponent(text.getStyledDocument().getCharacterElement(0).getAttributes()) != null);
        assertEquals(40, image().getIcon().getIconWidth());
        assertEquals(20, image().getIcon().getIconHeight());
    }
}

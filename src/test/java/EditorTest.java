/*
 * Exercises the editor window end to end through Gui: each test gets a freshly started window from
 * start and disposes it afterwards on the event thread. Tests type and press keys into the text
 * pane and click toolbar and popup buttons found by their text. They then read the styled
 * document's character and paragraph attributes, the status bar's label text and mode, and the
 * frame title. Calls that open a modal dialog go through Gui.later, so the test thread can wait
 * for the dialog with Gui.dialog and answer it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditorTest {

    JFrame frame;
    JTextPane text;
    TextPad_PREM.StatusBar status;

    @BeforeEach
    void start() throws Exception {
        frame = Gui.start();
        text = Gui.editor(frame);
        status = Gui.status(frame);
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    @Test
    void windowHoldsEditorToolbarAndStatusBar() throws Exception {
        assertTrue(frame.isShowing());
        assertNotNull(Gui.find(frame, PrintCombo.class, c -> "Цвета".equals(c.getToolTipText())));
        assertNotNull(Gui.find(frame, PrintCombo.class, c -> "Шрифты".equals(c.getToolTipText())));
        // An empty document already counts one line.
        assertTrue(Gui.texts(status).contains("Символов: 0  |  Строк: 1"));
        assertEquals("TextPad", frame.getTitle());
        // The hint is a label placed inside the text pane itself, so it is found among the pane's
        // children; one typed character hides it.
        JLabel hint = Gui.find(text, JLabel.class, l -> "Введите содержимое документа...".equals(l.getText()));
        assertTrue(hint.isVisible());
        Gui.type(text, "x");
        assertFalse(hint.isVisible());
    }

    @Test
    void typingUpdatesStatusAndUndoRedo() throws Exception {
        assertEquals(EditorMode.NEW_DOCUMENT, status.getMode());
        Gui.type(text, "ab\ncd");
        // waitFor polls, so a status bar that refreshes after the key events are handled still
        // passes; five characters over two lines here.
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 5  |  Строк: 2"));
        assertEquals(EditorMode.UNSAVED, status.getMode());
        assertEquals("TextPad •", frame.getTitle());

        // One Ctrl+Z removes only the last typed character, "ab\ncd" → "ab\nc" with 4 characters,
        // so each keystroke is its own undo step.
        Gui.key(text, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("ab\nc", Gui.get(text::getText));
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 4  |  Строк: 2"));
        Gui.key(text, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("ab\ncd", Gui.get(text::getText));
    }
    PrintCombo combo(String tip) {
        return Gui.find(frame, PrintCombo.class, c -> tip.equals(c.getToolTipText()));
    }

    @Test
    void contextMenuCutsCopiesPastesAndSelectsAll() throws Exception {
        Gui.type(text, "abc");
        JPopupMenu menu = text.getComponentPopupMenu();
        // Gui.button fails when nothing matches, so this only asserts that the menu holds the
        // image item; it is not clicked.
        Gui.button(menu, "Вставить картинку");
        // Copying "a" (0–1) and pasting at the end (offset 3) gives "abca"; cutting "bc" (1–3)
        // then leaves "aa".
        Gui.edt(() -> {
            text.select(0, 1);
            Gui.button(menu, "Копировать").doClick();
            text.setCaretPosition(3);
            Gui.button(menu, "Вставить").doClick();
        });
        assertEquals("abca", Gui.get(text::getText));
        Gui.edt(() -> {
            text.select(1, 3);
            Gui.button(menu, "Вырезать").doClick();
        });
        assertEquals("aa", Gui.get(text::getText));
        Gui.edt(() -> Gui.button(menu, "Выделить все").doClick());
        assertEquals("aa", Gui.get(text::getSelectedText));
    }

    @Test
    void colourAppliesToTheSelectionOnly() throws Exception {
        Gui.type(text, "hello");
        StyledDocument doc = text.getStyledDocument();
        Gui.edt(() -> {
            text.select(0, 2);
            combo("Цвета").setSelectedItem("Красный");
            // With the caret at 4 and no selection, choosing blue must recolour nothing, so
            // character 3 ends neither red nor blue.
            text.setCaretPosition(4);
            combo("Цвета").setSelectedItem("Синий");
        });
        assertEquals(Color.RED, StyleConstants.getForeground(doc.getCharacterElement(1).getAttributes()));
        assertNotEquals(Color.RED, StyleConstants.getForeground(doc.getCharacterElement(3).getAttributes()));
        assertNotEquals(Color.BLUE, StyleConstants.getForeground(doc.getCharacterElement(3).getAttributes()));
    }

    @Test
    void fontsComboSetsTheDocumentFont() throws Exception {
        assertEquals("Liberation Serif", text.getFont().getFamily());
        // Each pair is a combo item and the font family the pane should then report; the item
        // doubles as the assertion message.
        String[][] choices = {{"FreeSerifBold", "FreeSerif"}, {"Z003", "Z003"}, {"8-бит", "Serif"},
                {"LiberationSerif", "Liberation Serif"}};
        for (String[] c : choices) {
            Gui.edt(() -> combo("Шрифты").setSelectedItem(c[0]));
            assertEquals(c[1], text.getFont().getFamily(), c[0]);
        }
    }

    @Test
    void italicAndUnderlineToggleOnSelectionAndInput() throws Exception {
        Gui.type(text, "word");
        StyledDocument doc = text.getStyledDocument();
        Gui.edt(() -> {
            text.select(0, 2);
            // The К button italicises only the selection 0–2, so character 2 stays plain; with the
            // same selection Ч adds underline without clearing italic, and a second К clears
            // italic again.
            Gui.button(frame, "К").doClick();
        });
        assertTrue(StyleConstants.isItalic(doc.getCharacterElement(0).getAttributes()));
        assertFalse(StyleConstants.isItalic(doc.getCharacterElement(2).getAttributes()));
        Gui.edt(Gui.button(frame, "Ч")::doClick);
        assertTrue(StyleConstants.isItalic(doc.getCharacterElement(0).getAttributes()));
        assertTrue(StyleConstants.isUnderline(doc.getCharacterElement(0).getAttributes()));
        Gui.edt(Gui.button(frame, "К")::doClick);
        assertFalse(StyleConstants.isItalic(doc.getCharacterElement(0).getAttributes()));

        Gui.edt(() -> {
            // With no selection the button changes the input attributes, so only the next typed
            // character, at offset 4, is underlined.
            text.setCaretPosition(4);
            Gui.button(frame, "Ч").doClick();
        });
        assertTrue(StyleConstants.isUnderline(text.getInputAttributes()));
        Gui.type(text, "s");
        assertTrue(StyleConstants.isUnderline(doc.getCharacterElement(4).getAttributes()));
        assertFalse(StyleConstants.isUnderline(doc.getCharacterElement(3).getAttributes()));
    }

    @Test
    void alignmentAppliesToSelectedParagraphsOrTheCaretParagraph() throws Exception {
        // In "one\ntwo\nthree" offset 5 lies in "two", the selection 0–5 touches "one" and "two",
        // and offset 9 lies in "three", which must stay left aligned throughout the loop.
        Gui.type(text, "one\ntwo\nthree");
        StyledDocument doc = text.getStyledDocument();
        // Each row pairs a Ctrl shortcut with the alignment it should set.
        Object[][] cases = {{KeyEvent.VK_E, StyleConstants.ALIGN_CENTER}, {KeyEvent.VK_R, StyleConstants.ALIGN_RIGHT},
                {KeyEvent.VK_J, StyleConstants.ALIGN_JUSTIFIED}, {KeyEvent.VK_L, StyleConstants.ALIGN_LEFT}};
        for (Object[] c : cases) {
            Gui.edt(() -> text.setCaretPosition(5));
            Gui.key(text, (Integer) c[0], InputEvent.CTRL_DOWN_MASK);
            assertEquals(c[1], StyleConstants.getAlignment(doc.getParagraphElement(5).getAttributes()));
            Gui.edt(() -> text.select(0, 5));
            Gui.key(text, (Integer) c[0], InputEvent.CTRL_DOWN_MASK);
            assertEquals(c[1], StyleConstants.getAlignment(doc.getParagraphElement(0).getAttributes()));
            assertEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(doc.getParagraphElement(9).getAttributes()));
        }
        Gui.edt(() -> text.setCaretPosition(9));
        // Each of these toolbar buttons must move the "three" paragraph off left alignment.
        for (String button : new String[] {"◀▶", "☳", "⬍"}) {
            Gui.edt(Gui.button(frame, button)::doClick);
            assertNotEquals(StyleConstants.ALIGN_LEFT, StyleConstants.getAlignment(doc.getParagraphElement(9).getAttributes()));
        }
    }

    @Test
    void closingWithUnsavedTextAsksToSave() throws Exception {
        Gui.type(text, "draft");
        // Dispatched later because the close handler opens a modal question; answering yes leads
        // to the save dialog, whose first field is the folder and second the file name.
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        JDialog ask = Gui.dialog("Вы не сохранили документ!");
        assertTrue(Gui.texts(ask).contains("Вы хотите сохранить документ?"));
        Gui.answer(ask, JOptionPane.YES_OPTION);
        JDialog save = Gui.dialog("Сохранение:");
        List<JTextField> fields = Gui.all(save.getContentPane(), JTextField.class);
        Gui.edt(() -> { fields.get(0).setText("target"); fields.get(1).setText("draft.ser"); });
        Gui.later(Gui.button(save, "Сохранить в файл")::doClick);
        Gui.waitFor(() -> !save.isShowing());
        // an edit after the save asks again
        Gui.type(text, "!");
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        // Closing the question without an answer leaves the window open.
        Gui.answer(Gui.dialog("Вы не сохранили документ!"), JOptionPane.CLOSED_OPTION);
        assertTrue(frame.isShowing());
    }
    @Test
    void aboutLeadsToTheSixPageInstruction() throws Exception {
        // The about text must equal NewYearMode.getAboutText(); Инструкция closes the about dialog
        // and opens a paged help dialog.
        Gui.later(Gui.button(frame, "О приложении")::doClick);
        JDialog about = Gui.dialog("О приложении");
        assertTrue(Gui.texts(about).contains(NewYearMode.getAboutText()));
        Gui.later(Gui.button(about, "Инструкция")::doClick);
        JDialog help = Gui.dialog("Инструкция пользования");
        assertFalse(about.isShowing());
        AbstractButton back = Gui.button(help, "◀ Назад");
        AbstractButton next = Gui.button(help, "Вперёд ▶");
        JEditorPane page = Gui.find(help, JEditorPane.class, p -> true);
        Callable<String> shown = () -> page.getDocument().getText(0, page.getDocument().getLength());
        assertFalse(back.isEnabled());
        assertTrue(Gui.get(shown).contains("руководство пользователя"));
        // Five clicks on next walk pages 2 to 6; on page 6 next is disabled, and one step back to
        // page 5 enables both buttons.
        for (int i = 2; i <= 6; i++) {
            assertTrue(next.isEnabled());
            Gui.edt(next::doClick);
            assertTrue(Gui.texts(help).contains("Страница " + i + " / 6"));
        }
        assertFalse(next.isEnabled());
        assertTrue(Gui.get(shown).contains("Горячие клавиши"));
        Gui.edt(back::doClick);
        assertTrue(next.isEnabled() && back.isEnabled());
        assertTrue(Gui.texts(help).contains("Страница 5 / 6"));
        Gui.edt(help::dispose);
    }
}

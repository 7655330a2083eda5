import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextPane;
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
        assertTrue(Gui.texts(status).contains("Символов: 0  |  Строк: 1"));
        assertEquals("TextPad", frame.getTitle());
    }

    @Test
    void typingUpdatesStatusAndUndoRedo() throws Exception {
        assertEquals(EditorMode.NEW_DOCUMENT, status.getMode());
        Gui.type(text, "ab\ncd");
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 5  |  Строк: 2"));
        assertEquals(EditorMode.UNSAVED, status.getMode());
        assertEquals("TextPad •", frame.getTitle());

        Gui.key(text, KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
        assertEquals("ab\nc", Gui.get(text::getText));
        Gui.waitFor(() -> Gui.texts(status).contains("Символов: 4  |  Строк: 2"));
        Gui.key(text, KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
        assertEquals("ab\ncd", Gui.get(text::getText));
    }
}

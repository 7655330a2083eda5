/*
 * Checks the holiday theme: the greeting dialog at startup, a banner heading the toolbar panel, a
 * warm editor background, a visible snow glass pane and holiday text in the about dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** Runs alone under faketime, with the clock inside 27 Dec – 10 Jan (see pom.xml). */
class NewYearTest {

    @Test
    void holidayThemeGreetsAndDecoratesTheEditor() throws Exception {
        // Gui.open rather than Gui.start, so the greeting is still showing and can be inspected
        // before it is closed.
        JFrame frame = Gui.open();
        JDialog greeting = Gui.dialog("С Новым годом!");
        assertTrue(Gui.texts(greeting).contains("команда «Пиксельный Мост»"));
        Gui.edt(Gui.button(greeting, "Спасибо!")::doClick);

        JLabel banner = Gui.find(frame, JLabel.class, l -> "🎄 С Новым годом! 🎁".equals(l.getText()));
        // The banner must be the header's first child, and the same panel must hold the save
        // button.
        JPanel header = (JPanel) banner.getParent();
        assertEquals(banner, header.getComponent(0));
        Gui.button(header, "Сохранить файл");
        assertEquals(new Color(255, 252, 245), Gui.editor(frame).getBackground());
        assertTrue(frame.getGlassPane().isVisible());
        assertEquals("SnowOverlay", frame.getGlassPane().getClass().getSimpleName());

        Gui.later(Gui.button(frame, "О приложении")::doClick);
        JDialog about = Gui.dialog("О приложении");
        assertTrue(Gui.texts(about).contains("🎄 С Новым годом!"));
        Gui.edt(about::dispose);
        Gui.edt(frame::dispose);
    }
}

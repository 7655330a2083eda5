/*
 * Runs the print dialog against TestPrinters: one test prints two landscape copies and inspects
 * the PostScript captured in TestPrinters.OUTPUT, the other switches printers off and expects a
 * warning and a disabled print button.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrintTest {

    JFrame frame;

    @BeforeEach
    void start() throws Exception {
        frame = Gui.start();
    }

    @AfterEach
    void close() {
        // Printers are switched back on after every test, so one that turned them off leaves the
        // next unaffected.
        TestPrinters.on = true;
        Gui.edt(frame::dispose);
    }

    @Test
    void printsChosenCopiesAndOrientation() throws Exception {
        Gui.type(Gui.editor(frame), "печать");
        Gui.later(Gui.button(frame, "Печать")::doClick);
        JDialog d = Gui.dialog("Печать документа");
        Gui.edt(() -> {
            Gui.find(d, JSpinner.class, s -> true).setValue(2);
            Gui.button(d, "Альбомная").doClick();
        });
        // Clicked later because pressing it opens a modal confirmation, which reports the copy
        // count.
        Gui.later(Gui.button(d.getContentPane(), "Печать")::doClick);
        JDialog done = Gui.dialog("Печать");
        assertTrue(Gui.texts(done).contains("Копий: 2"), Gui.texts(done));
        Gui.edt(done::dispose);
        Gui.waitFor(() -> !d.isShowing());
        assertTrue(((PrintDialogRu) d).isPrinted());
        // ISO-8859-1 maps each byte to one character, so the PostScript text is searched byte for
        // byte.
        String ps = TestPrinters.OUTPUT.toString(StandardCharsets.ISO_8859_1);
        assertTrue(ps.contains("/NumCopies 2 >> setpagedevice"), ps);
        assertTrue(ps.contains("%%Page: 1 1"), ps);
        // landscape: the page's user space is turned a quarter
        assertTrue(Pattern.compile("\n\\[0\\.0 -[0-9.]+ [0-9.]+ 0\\.0 ").matcher(ps).find(), ps);
    }

    @Test
    void withoutPrintersWarnsAndDisablesPrinting() throws Exception {
        TestPrinters.on = false;
        Gui.later(Gui.button(frame, "Печать")::doClick);
        JDialog warning = Gui.dialog("Принтеры не найдены");
        assertTrue(Gui.texts(warning).contains("В системе не найдено ни одного принтера."));
        Gui.edt(warning::dispose);
        JDialog d = Gui.dialog("Печать документа");
        // Without printers the dialog still opens, with its print button disabled; cancelling
        // leaves isPrinted false.
        assertFalse(Gui.button(d.getContentPane(), "Печать").isEnabled());
        Gui.edt(Gui.button(d.getContentPane(), "Отмена")::doClick);
        assertFalse(((PrintDialogRu) d).isPrinted());
    }
}

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the editor's windows as a user would: finds components by their text and clicks them. */
final class Gui {

    private Gui() {}

    /** Starts the program and returns its window, the New Year greeting closed with «Спасибо!» if it opens. */
    static JFrame start() throws Exception {
        JFrame frame = open();
        if (NewYearMode.ACTIVE) edt(button(dialog("С Новым годом!"), "Спасибо!")::doClick);
        return frame;
    }

    /** Starts the program through its main and returns its new window. */
    static JFrame open() throws Exception {
        new File(System.getProperty("user.home")).mkdirs();
        List<Frame> before = Arrays.asList(Frame.getFrames());
        TextPad_PREM.main(new String[0]);
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> !before.contains(f) && f.isShowing()));
        JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> !before.contains(f)).findFirst().get();
        edt(() -> { });
        return frame;
    }

    /** Runs r on the event thread and waits for it. */
    static void edt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T> T get(Callable<T> c) {
        AtomicReference<T> out = new AtomicReference<>();
        edt(() -> {
            try { out.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
        });
        return out.get();
    }

    /** For a click that opens a modal dialog: the click runs after this returns. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!get(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) out.add(type.cast(c));
            if (c instanceof Container) out.addAll(all((Container) c, type));
        }
        return out;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        return all(root, type).stream().filter(p).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " found"));
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The field that carries this TextPrompt hint. */
    static JTextComponent field(Container root, String hint) {
        return find(root, JTextComponent.class,
                f -> all(f, JLabel.class).stream().anyMatch(l -> hint.equals(l.getText())));
    }

    static JTextPane editor(JFrame frame) {
        return find(frame.getContentPane(), JTextPane.class, t -> true);
    }

    static TextPad_PREM.StatusBar status(JFrame frame) {
        return find(frame.getContentPane(), TextPad_PREM.StatusBar.class, s -> true);
    }

    /** Waits for a shown dialog with this title. */
    static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** All label texts under root, one per line. */
    static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : all(root, JLabel.class)) sb.append(l.getText()).append('\n');
        return sb.toString();
    }

    /** Answers a JOptionPane dialog as its button would. */
    static void answer(JDialog d, Object value) {
        edt(() -> find(d.getContentPane(), JOptionPane.class, p -> true).setValue(value));
    }

    static void key(Component c, int keyCode, int modifiers) {
        edt(() -> {
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                    modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
        });
    }

    static void type(Component c, String text) {
        edt(() -> {
            for (char ch : text.toCharArray()) {
                // Enter inserts its break on the key press; the typed '\n' is ignored.
                c.dispatchEvent(ch == '\n'
                        ? new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, ch)
                        : new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
            }
        });
    }
}

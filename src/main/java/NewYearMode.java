/*
 * Applies a seasonal look to a Swing editor window when today's date falls in a fixed window
 * around the new year, and otherwise does nothing. The ACTIVE flag is computed once, when the
 * class is initialized, and both apply and getAboutText branch on it. apply restyles the frame
 * icon, an optional header panel, and the text pane with its scroll pane. It then installs an
 * animated snow layer as the frame's glass pane and queues a modal greeting dialog. The snow layer
 * moves its flakes from a Swing timer, so the updates and the painting both run on the event
 * dispatch thread.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class NewYearMode {
    /**
     * The active window is inclusive at both ends and crosses the year boundary, so it is checked
     * as two separate month conditions rather than one range.
     */
    private static final int START_MONTH = Calendar.DECEMBER; // 11
    private static final int START_DAY = 27;

    private static final int END_MONTH = Calendar.JANUARY;    // 0
    private static final int END_DAY = 10;

    private static final Color RED   = new Color(200, 30, 40);
    private static final Color BG    = new Color(255, 252, 245);
    private static final Color PANEL = new Color(250, 245, 240);

    // флаг активности режима
    public static final boolean ACTIVE = computeActive();

    private NewYearMode() {}

    /**
     * Month and day come from a calendar in the default time zone, and Calendar months are
     * zero-based. For example, 10 January gives m=0 and d=10, which passes the second test, while
     * 11 January and 26 December both fall through to false. Because ACTIVE is static final, this
     * runs only once, and a session that spans the end of the window keeps its initial mode.
     */
    private static boolean computeActive() {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);

        if (m == START_MONTH && d >= START_DAY) return true; // 27.12 – 31.12
        if (m == END_MONTH   && d <= END_DAY)   return true; // 1.01 – 10.01
        return false;
    }

    /** Применяет новогоднее оформление, если режим активен */
    public static void apply(JFrame frame,
                             JTextPane textAr,
                             JScrollPane scrollPane,
                             JPanel headerPanel) {
        // When the mode is inactive nothing is touched, so callers can invoke this
        // unconditionally.
        if (!ACTIVE) return;

        System.out.println("🎄 Новогодний режим включён");

        // A null headerPanel is skipped, but frame is used directly by applySnow, and textAr and
        // scrollPane are used directly by the theme, so those three must be non-null.
        applyWindowIcon(frame);
        applyHeaderBanner(headerPanel);
        applyEditorTheme(textAr, scrollPane);
        applySnow(frame);

        // The dialog is modal, so showing it directly would block here until it closes. Deferring
        // it to a later event lets apply and the caller's current event finish first.
        SwingUtilities.invokeLater(() -> showGreetingDialog(frame));
    }

    /** Текст для "О программе" (новогодний или обычный) */
    public static String getAboutText() {
        // Both branches return HTML, which Swing labels render as markup because the string starts
        // with <html>.
        if (ACTIVE) {
            return "<html><h3>🎄 С Новым годом!</h3>"
                    + "Мы поздравляем Вас с праздниками<br>"
                    + "и желаем приятного пользования!<br>"
                    + "TextPad — текстовый редактор на Java.<br>"
                    + "Спасибо, что пользуетесь приложением!</html>";
        } else {
            return "<html>Приложение TextPad — текстовый<br>редактор. Код был написан<br>"
                    + "компанией «Пиксельный Мост» на<br>языке программирования Java.<br><br>"
                    + "Спасибо большое, что скачали<br>приложение! Если проект Вам<br>"
                    + "действительно нравится,<br>можете поддержать нас на<br>официальном сайте. Если<br>"
                    + "возникают вопросы по работе с<br>приложением — инструкция в<br>низу.</html>";
        }
    }

    /* ================= Баннер в заголовке ================= */

    private static void applyHeaderBanner(JPanel headerPanel) {
        if (headerPanel == null) return;

        JLabel banner = new JLabel("🎄 С Новым годом! 🎁");
        banner.setFont(new Font("Segoe UI Emoji", Font.PLAIN, 16));
        banner.setForeground(RED);
        banner.setOpaque(true);
        banner.setBackground(BG);
        banner.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(RED, 1),
                BorderFactory.createEmptyBorder(2, 10, 2, 10)
        ));

        // кладём в начало хедера
        headerPanel.add(banner, 0);
    }

    /* ================= Иконка окна ================= */

    private static void applyWindowIcon(JFrame frame) {
        // A missing resource, an image that no reader can decode (read then returns null), or any
        // exception leaves the current icon unchanged. In every case, try-with-resources closes
        // the stream.
        try (InputStream is = NewYearMode.class.getResourceAsStream("/icons/NewYear.png")) {
            if (is == null) return;
            BufferedImage img = ImageIO.read(is);
            if (img != null) {
                frame.setIconImage(img);
            }
        } catch (Exception ignore) {}
    }

    /* ================= Тема редактора ================= */

    private static void applyEditorTheme(JTextPane textAr, JScrollPane scrollPane) {
        textAr.setBackground(BG);
        textAr.setForeground(new Color(40, 40, 40));

        // The viewport background is set as well, so any part of the view that the text pane does
        // not cover shows the same color.
        scrollPane.getViewport().setBackground(BG);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(RED, 2),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)
        ));
    }

    /* ================= Снег ================= */

    private static void applySnow(JFrame frame) {
        // The overlay is non-opaque so the frame's content shows between flakes, and non-focusable
        // so it does not take keyboard focus from the editor.
        SnowOverlay snow = new SnowOverlay();
        snow.setOpaque(false);
        snow.setFocusable(false);
        snow.setEnabled(false);

        // A glass pane is hidden by default, so it has to be made visible after it is installed
        // before anything paints over the content.
        frame.setGlassPane(snow);
        snow.setVisible(true);
        snow.start();
    }

    /**
     * Flakes are created lazily on the first resize, once the component has a real size. From then
     * on, the timer moves them and repaints. The list is touched only by the timer, the resize
     * listener and painting, and all three run on the event dispatch thread.
     */
    private static final class SnowOverlay extends JComponent {
        private final List<Flake> flakes = new ArrayList<>();
        private final Timer timer;
        private final Random rnd = new Random();

        SnowOverlay() {
            // A 40 ms delay gives about 25 updates per second. Each tick advances every flake and
            // then requests one repaint.
            timer = new Timer(40, e -> {
                for (Flake f : flakes) f.tick();
                repaint();
            });

            addComponentListener(new ComponentAdapter() {
                @Override public void componentResized(ComponentEvent e) {
                    // Only the first resize fills the list, and later resizes keep the existing
                    // flakes. The minimums of 800 by 600 spread the 60 starting positions over at
                    // least that area, so in a 500-pixel-wide pane some flakes start beyond the
                    // right edge.
                    if (flakes.isEmpty()) {
                        for (int i = 0; i < 60; i++) {
                            flakes.add(new Flake(rnd.nextInt(Math.max(getWidth(), 800)),
                                    rnd.nextInt(Math.max(getHeight(), 600))));
                        }
                    }
                }
            });
        }

        void start() { timer.start(); }

        @Override protected void paintComponent(Graphics g) {
            if (flakes.isEmpty()) return;

            // Drawing on a copy of the graphics context keeps the antialiasing hint and the color
            // from leaking into later painting, and the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(255, 255, 255, 200));

            for (Flake f : flakes) {
                g2.fillOval((int) f.x, (int) f.y, f.size, f.size);
            }
            g2.dispose();
        }
    }

    private static final class Flake {
        double x, y, speed, drift;
        int size;

        Flake(int x, int y) {
            this.x = x; this.y = y;
            Random r = new Random();
            // The size is 3 to 6 pixels. The speed runs from 0.6 to just under 2.0 pixels per
            // tick, and the drift from -0.4 to just under 0.4. At a speed of 1.0 with 40 ms ticks,
            // a flake falls about 25 pixels per second.
            size  = 3 + r.nextInt(4);
            speed = 0.6 + r.nextDouble() * 1.4;
            drift = -0.4 + r.nextDouble() * 0.8;
        }

        void tick() {
            y += speed;
            x += drift;
            // The reset threshold is a fixed 2000 pixels, whatever the component's height. On a
            // 600-pixel-tall window, a flake with speed 1.0 stays below the bottom edge for about
            // 1400 ticks, roughly 56 seconds, before it reappears at the top with a new x between
            // 0 and 2000.
            if (y > 2000) { y = -10; x = Math.random() * 2000; }
        }
    }

    /* ================= Диалог приветствия ================= */

    private static void showGreetingDialog(JFrame parent) {
        // The dialog is modal and undecorated, so it has no title bar and the button's dispose is
        // the close action provided. The setVisible call at the end blocks until that dispose
        // runs.
        JDialog dlg = new JDialog(parent, "С Новым годом!", true);
        dlg.setUndecorated(true);

        JLabel garland = new JLabel("🎄 ✨ 🎁 ✨ 🎄", JLabel.CENTER);
        garland.setFont(new Font("Segoe UI Emoji", Font.PLAIN, 28));
        garland.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        JLabel title = new JLabel("С Новым годом!");
        title.setFont(new Font("Serif", Font.BOLD, 26));
        title.setForeground(RED);
        title.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        // The fixed CSS width sets where the text wraps, which in turn sets the dialog's width
        // after pack.
        JLabel text = new JLabel(
                "<html><div style='width:340px;text-align:center;'>" +
                        "Пусть новый год принесёт вдохновение,<br>" +
                        "удачные проекты и хорошее настроение!<br><br>" +
                        "команда «Пиксельный Мост»</div></html>");
        text.setFont(new Font("Segoe UI", Font.PLAIN, 15));
        text.setAlignmentX(JComponent.CENTER_ALIGNMENT);

        JButton ok = new JButton("Спасибо!");
        ok.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        ok.setFocusPainted(false);
        ok.setCursor(new Cursor(Cursor.HAND_CURSOR));
        ok.setBackground(RED);
        ok.setForeground(Color.BLACK);
        ok.setOpaque(true);
        ok.setBorderPainted(false);
        // BoxLayout stretches children up to their maximum size, so this cap keeps the button at
        // 220 by 34 or smaller instead of spanning the panel. Every child uses center alignment so
        // that the column lines up on one axis.
        ok.setMaximumSize(new Dimension(220, 34));
        ok.addActionListener(e -> dlg.dispose());

        JPanel content = new JPanel();
        content.setBackground(PANEL);
        content.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(RED, 2),
                BorderFactory.createEmptyBorder(18, 22, 18, 22)
        ));
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(garland);
        content.add(Box.createVerticalStrut(8));
        content.add(title);
        content.add(Box.createVerticalStrut(12));
        content.add(text);
        content.add(Box.createVerticalStrut(16));
        content.add(ok);

        dlg.setContentPane(content);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
    }
}

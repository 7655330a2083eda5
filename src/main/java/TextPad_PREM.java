import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TextPad_PREM {
	// --- Поля для сетевой работы ---
    private static ChannelSftp activeSftp = null;  // Текущее соединение
    private static Session activeSession = null;   // Текущая сессия
    private static String activeRemotePath = null; // Путь к файлу на сервере
	
	public static String qwe;	
	private static final String IMG_BYTES = "imgBytes";
	private static final String IMG_WIDTH = "imgWidth";
	private static final String IMG_HEIGHT = "imgHeight";
	private static final String IMG_ORIG_BYTES = "imgOrigBytes";
	
    public static class StatusBar extends JPanel {
        private final JLabel modeLabel = new JLabel();
        private final JLabel detailLabel = new JLabel();
        private final JLabel statsLabel = new JLabel("\u0421\u0438\u043c\u0432\u043e\u043b\u043e\u0432: 0  |  \u0421\u0442\u0440\u043e\u043a: 1");
        private EditorMode currentMode = EditorMode.NEW_DOCUMENT;
 
        public StatusBar() {
            setLayout(new BorderLayout(12, 0));
            setBackground(new Color(0xECEFF1));
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xB0BEC5)),
                BorderFactory.createEmptyBorder(6, 12, 6, 12)
            ));

            modeLabel.setFont(new Font("Segoe UI", Font.BOLD, 11));
            detailLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
            detailLabel.setForeground(new Color(0x607D8B));
            statsLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
            statsLabel.setForeground(new Color(0x607D8B));

            JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
            left.setOpaque(false);
            left.add(modeLabel);
            left.add(detailLabel);

            add(left, BorderLayout.WEST);
            add(statsLabel, BorderLayout.EAST);

            // Fills the mode labels before the bar is first shown.
            setMode(EditorMode.NEW_DOCUMENT, "");
        }

        /** Установить режим и деталь */
        public void setMode(EditorMode mode, String detail) {
            this.currentMode = mode;
            modeLabel.setText(mode.icon + " " + mode.label);
            modeLabel.setForeground(mode.color);
            // A null or empty detail clears the label rather than leaving a lone dash.
            detailLabel.setText(detail != null && !detail.isEmpty() ? "\u2014 " + detail : "");
            // The old value is null, so the change event fires on every call, even when the mode
            // is unchanged.
            firePropertyChange("mode", null, mode);
        }

        public void setMode(EditorMode mode) {
            setMode(mode, "");
        }

        /** Показать режим temp на ms миллисекунд, затем установить режим after */
        public void flashMode(EditorMode temp, String detail, EditorMode after, int ms) {
            setMode(temp, detail);
            // The Swing timer runs its action on the event thread. The detail is kept when the
            // after-mode is set.
            Timer t = new Timer(ms, e -> {
                setMode(after, detail);
            });
            // Without this, the timer would reset the mode every ms milliseconds.
            t.setRepeats(false);
            t.start();
        }

        /** Обновить статистику */
        public void updateStats(int chars, int lines) {
            statsLabel.setText("\u0421\u0438\u043c\u0432\u043e\u043b\u043e\u0432: " + chars + "  |  \u0421\u0442\u0440\u043e\u043a: " + lines);
        }

        public EditorMode getMode() { return currentMode; }
        
        public void setDetail(String detail) {
            detailLabel.setText(detail != null && !detail.isEmpty() ? "\u2014 " + detail : "");
        }
    }
    // === 1. Загрузка иконки из ресурсов ===
    public static ImageIcon loadIconFromResource(String resourcePath, int width, int height) {
        // Any failure, from a missing resource to a bad size, ends in null, so callers must handle
        // null.
        try (InputStream is = TextPad_PREM.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                System.err.println("\u0418\u043a\u043e\u043d\u043a\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0432 \u0440\u0435\u0441\u0443\u0440\u0441\u0430\u0445: " + resourcePath);
                return null;
            }

            BufferedImage original = ImageIO.read(is);
            if (original == null) {
                System.err.println("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c \u0438\u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0435: " + resourcePath);
                return null;
            }

            // Width and height must be positive. Otherwise the constructor throws and the catch
            // below returns null.
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = scaled.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Stretches to the exact size without keeping the aspect ratio, so a 64x32 image drawn
            // at 16x16 is squeezed horizontally.
            g2.drawImage(original, 0, 0, width, height, null);
            g2.dispose();

            return new ImageIcon(scaled);

        } catch (Exception e) {
            System.err.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0438\u043a\u043e\u043d\u043a\u0438 " + resourcePath + ": " + e.getMessage());
            return null;
        }
    }

    // === 2. Загрузка шрифта ===
    public static Font loadFontFromResource(String resourcePath, int style, float size) {
        try (InputStream is = TextPad_PREM.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                System.err.println("\u0428\u0440\u0438\u0444\u0442 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0432 \u0440\u0435\u0441\u0443\u0440\u0441\u0430\u0445: " + resourcePath);
                return null;
            }

            // The stream must hold TrueType data. Any other format throws and yields null.
            Font baseFont = Font.createFont(Font.TRUETYPE_FONT, is);
            Font derived = baseFont.deriveFont(style, size);

            // Регистрируем шрифт для системы
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            ge.registerFont(derived);

            return derived;

        } catch (Exception e) {
            System.err.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0448\u0440\u0438\u0444\u0442\u0430 " + resourcePath + ": " + e.getMessage());
            return null;
        }
    }

    // === 3. Загрузка шрифта с fallback ===
    public static Font loadFontOrFallback(String resourcePath, int style, float size, String fallbackFamily) {
        // Null here covers both a missing resource and an unreadable font.
        Font f = loadFontFromResource(resourcePath, style, size);
        if (f == null) {
            // The fractional size is truncated, so 13.7f becomes 13.
            f = new Font(fallbackFamily, style, (int) size);
        }
        return f;
    }
}

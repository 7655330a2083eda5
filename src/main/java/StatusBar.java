import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Строка состояния редактора с метками режимов работы.
 */
public class StatusBar extends JPanel {

    private final JLabel modeLabel;
    private final JLabel detailLabel;
    private final JLabel statsLabel;

    private EditorMode currentMode = EditorMode.NEW_DOCUMENT;
    private long lastSaveTime = 0;
    private Timer flashTimer;

    public StatusBar() {
        setLayout(new BorderLayout(12, 0));
        setBackground(new Color(0xECEFF1));
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xB0BEC5)),
                BorderFactory.createEmptyBorder(6, 12, 6, 12)));

        modeLabel = new JLabel();
        modeLabel.setFont(new Font("Segoe UI", Font.BOLD, 11));

        detailLabel = new JLabel();
        detailLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        detailLabel.setForeground(new Color(0x607D8B));

        // Matches updateStats(0, 1).
        statsLabel = new JLabel("Символов: 0  |  Строк: 1");
        statsLabel.setFont(new Font("Segoe UI", Font.PLAIN, 11));
        statsLabel.setForeground(new Color(0x607D8B));

        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        left.setOpaque(false);
        left.add(modeLabel);
        left.add(detailLabel);

        add(left, BorderLayout.WEST);
        add(statsLabel, BorderLayout.EAST);

        // Fills the mode label, which is empty until this call.
        setMode(EditorMode.NEW_DOCUMENT, "");
    }

    /** Устанавливает режим с произвольным текстовым описанием. */
    public void setMode(EditorMode mode, String detail) {
        if (flashTimer != null) flashTimer.stop();
        currentMode = mode;
        // mode must be non-null. Its icon, label and colour drive the label.
        modeLabel.setText(mode.icon + " " + mode.label);
        modeLabel.setForeground(mode.color);
        // A null or empty detail clears the label. Any other detail is prefixed with a dash.
        detailLabel.setText(detail != null && !detail.isEmpty() ? "— " + detail : "");
    }

    /** Устанавливает режим без дополнительного описания. */
    public void setMode(EditorMode mode) {
        setMode(mode, "");
    }

    /**
     * Временно отображает режим {@code temp}, затем автоматически
     * переключается в {@code after} через {@code ms} миллисекунд.
     */
    public void flashMode(EditorMode temp, String detail, EditorMode after, int ms) {
        // The detail is kept for the follow-up mode as well.
        setMode(temp, detail);
        // A Swing Timer fires on the event dispatch thread. A later setMode stops it, so it never
        // replaces a mode set later.
        flashTimer = new Timer(ms, e -> setMode(after, detail));
        // Fires once.
        flashTimer.setRepeats(false);
        flashTimer.start();
    }

    /** Обновляет отображение статистики. */
    public void updateStats(int chars, int lines) {
        statsLabel.setText("Символов: " + chars + "  |  Строк: " + lines);
    }

    public EditorMode getMode() {
        return currentMode;
    }

    /** Обновляет только дополнительное описание. */
    public void setDetail(String detail) {
        detailLabel.setText(detail != null && !detail.isEmpty() ? "— " + detail : "");
    }
}

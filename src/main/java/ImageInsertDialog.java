/*
 * A modal dialog that decodes an image from bytes and shows a scaled preview. It lets the user
 * pick a target width and height, kept at the image's aspect ratio, plus a text-wrap side and a
 * margin. On insert it resizes the image to the chosen size, encodes it as PNG and closes; on
 * cancel it just closes. Because it is application-modal, setVisible(true) returns only after
 * dispose, and then isConfirmed and the result getters can be read. side and margin track their
 * controls live, while the size and PNG are filled only on a confirmed insert.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class ImageInsertDialog extends JDialog {

    public enum FloatSide { NONE, LEFT, RIGHT }

    private byte[] resultPng;
    private int    resultW, resultH;
    private FloatSide side   = FloatSide.NONE;
    private int       margin = 10;
    private boolean   confirmed = false;

    private final BufferedImage preview;
    private final JLabel        previewLabel  = new JLabel();
    /**
     * Both size spinners are bounded 16–4000 in steps of 10; the margin spinner allows 0–200.
     */
    private final JSpinner      widthSpinner  = new JSpinner(new SpinnerNumberModel(200, 16, 4000, 10));
    private final JSpinner      heightSpinner = new JSpinner(new SpinnerNumberModel(200, 16, 4000, 10));
    private final JSpinner      marginSpinner = new JSpinner(new SpinnerNumberModel(10,  0,  200,  1));
    private final JComboBox<String> sideCombo = new JComboBox<>(new String[]{
        "Без обтекания", "Слева (текст справа)", "Справа (текст слева)"});

    public ImageInsertDialog(Window owner, byte[] pngBytes) throws IOException {
        super(owner, "Вставка картинки", ModalityType.APPLICATION_MODAL);
        setSize(640, 480);
        setLocationRelativeTo(owner);
        setLayout(new BorderLayout(8, 8));

        preview = javax.imageio.ImageIO.read(
            new java.io.ByteArrayInputStream(pngBytes));
        previewLabel.setHorizontalAlignment(JLabel.CENTER);
        previewLabel.setBorder(BorderFactory.createLineBorder(new Color(0xCFD8DC)));

        // Set before the listeners are attached, so starting at the image's own size fires no
        // aspect recalculation.
        widthSpinner.setValue(preview.getWidth());
        heightSpinner.setValue(preview.getHeight());

        // Форма
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(new EmptyBorder(8, 8, 8, 8));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0; gbc.gridy = 0; form.add(new JLabel("Ширина:"), gbc);
        gbc.gridx = 1; form.add(widthSpinner, gbc);
        gbc.gridx = 2; form.add(new JLabel("px"), gbc);
        gbc.gridx = 0; gbc.gridy = 1; form.add(new JLabel("Высота:"), gbc);
        gbc.gridx = 1; form.add(heightSpinner, gbc);
        gbc.gridx = 2; form.add(new JLabel("px"), gbc);
        gbc.gridx = 0; gbc.gridy = 2; form.add(new JLabel("Обтекание:"), gbc);
        gbc.gridx = 1; gbc.gridwidth = 2; form.add(sideCombo, gbc);
        gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 1; form.add(new JLabel("Отступ:"), gbc);
        gbc.gridx = 1; form.add(marginSpinner, gbc);
        gbc.gridx = 2; form.add(new JLabel("px"), gbc);

        // Ширина -> меняет высоту с сохранением пропорций
		widthSpinner.addChangeListener(e -> {
		    int w = (Integer) widthSpinner.getValue();
		    // Setting the height fires the height listener, which recomputes the width. The chain
		    // ends once a recomputed value equals the current one, because the spinner model fires
		    // only on a real change. Example: for an 800×600 image, width 400 gives height
		    // round(600 × 400 / 800) = 300, and 300 maps back to 400, so nothing more fires.
		    int h = Math.max(16, (int) Math.round(
		        (double) preview.getHeight() * w / preview.getWidth()));
		    heightSpinner.setValue(h);
		    updatePreview();
		});

		// Высота -> меняет ширину
		heightSpinner.addChangeListener(e -> {
		    int h = (Integer) heightSpinner.getValue();
		    // Mirrors the width rule; a result below 16 is raised to 16 to match the spinner
		    // minimum.
		    int w = Math.max(16, (int) Math.round(
		        (double) preview.getWidth() * h / preview.getHeight()));
		    widthSpinner.setValue(w);
		    updatePreview();
		});

        sideCombo.addActionListener(e -> {
            int idx = sideCombo.getSelectedIndex();
            // Indexes follow the combo's item order: 0 is no wrap, 1 is left and 2 is right. The
            // margin only matters with wrapping, so its spinner is disabled for no wrap.
            side = idx == 1 ? FloatSide.LEFT : idx == 2 ? FloatSide.RIGHT : FloatSide.NONE;
            marginSpinner.setEnabled(side != FloatSide.NONE);
            updatePreview();
        });
        marginSpinner.addChangeListener(e -> { margin = (Integer) marginSpinner.getValue(); updatePreview(); });

        // Кнопки
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        GradientRoundButton okBtn     = new GradientRoundButton("Вставить");
        GradientRoundButton cancelBtn = new GradientRoundButton("Отмена");
        south.add(cancelBtn); south.add(okBtn);

        add(previewLabel, BorderLayout.CENTER);
        add(form,         BorderLayout.NORTH);
        add(south,        BorderLayout.SOUTH);

        okBtn.addActionListener(e -> {
            try {
                // Reads the spinners again, so the result matches what the controls show at the
                // moment of confirming.
                resultW = (Integer) widthSpinner.getValue();
                resultH = (Integer) heightSpinner.getValue();
                margin  = (Integer) marginSpinner.getValue();

                // Ресайз
                BufferedImage scaled = new BufferedImage(resultW, resultH, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g.drawImage(preview, 0, 0, resultW, resultH, null);
                g.dispose();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(scaled, "png", bos);
                resultPng = bos.toByteArray();
                // confirmed is set only after the PNG is written, so a failed encode leaves it
                // false and the dialog stays open with an error message.
                confirmed = true;
                dispose();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, "Ошибка: " + ex.getMessage(),
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        });

        cancelBtn.addActionListener(e -> dispose());
        // Pressing Enter in the dialog triggers insert.
        getRootPane().setDefaultButton(okBtn);

        updatePreview();
    }

    private void updatePreview() {
        int w = (Integer) widthSpinner.getValue();
        int h = (Integer) heightSpinner.getValue();
        // Масштаб для отображения
        int max = 380;
        // Fits the larger side into 380px without ever enlarging. 800×600 gives k = 0.475 and a
        // 380×285 preview, while 200×100 keeps k = 1.
        double k = Math.min(1.0, (double) max / Math.max(w, h));
        // Keeps each preview side at least 16px, even for very thin images.
        int pw = Math.max(16, (int) Math.round(w * k));
        int ph = Math.max(16, (int) Math.round(h * k));
        java.awt.Image scaled = preview.getScaledInstance(pw, ph, java.awt.Image.SCALE_SMOOTH);
        BufferedImage canvas = new BufferedImage(pw, ph, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        g.drawImage(scaled, 0, 0, null);
        g.dispose();
        previewLabel.setIcon(new ImageIcon(canvas));
    }

    public boolean isConfirmed()    { return confirmed; }
    public byte[]  getResultPng()   { return resultPng; }
    public int     getResultW()     { return resultW; }
    public int     getResultH()     { return resultH; }
    public FloatSide getSide()      { return side; }
    public int     getMargin()      { return margin; }
}

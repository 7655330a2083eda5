/*
 * Shows a modal dialog where the user picks a print service, a number of copies and a page
 * orientation, then prints the given text pane to that service. The constructor looks up the
 * installed print services once, fills the combo box and preselects the system default. It then
 * lays out the form and buttons, and disables Print with a warning when no service exists. Print,
 * which Enter also triggers, runs doPrint: it turns the controls into a print-request attribute
 * set and calls JTextPane.print. Only a successful print sets the flag that isPrinted reports and
 * closes the dialog; Cancel only disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** Диалог печати с выбором принтера, копий, ориентации. */
public class PrintDialogRu extends JDialog {

    /**
     * Shared palette for the combo box, spinner editor, labels and radio buttons, so every control
     * matches.
     */
    private static final Color PANEL_BG    = new Color(255, 255, 255);
    private static final Color TEXT_COLOR   = new Color(40, 60, 50);
    private static final Color BORDER_CLR   = new Color(0, 163, 95);
    private static final Font LABEL_FONT    = new Font("SansSerif", Font.BOLD, 14);

    private final JTextPane textPane;
    private final JComboBox<PrintService> printerCombo;
    private final JSpinner copiesSpinner;
    private final JRadioButton portraitBtn  = new JRadioButton("Книжная", true);
    private final JRadioButton landscapeBtn = new JRadioButton("Альбомная");
    /**
     * Stays false after cancel, window close, an aborted print or a PrinterException; only doPrint
     * sets it, and only once print returns true.
     */
    private boolean printed = false;

    public PrintDialogRu(Window owner, JTextPane textPane) {
        // Application modality blocks input to the application's other windows while the dialog is
        // visible, so a caller can show it and then read isPrinted.
        super(owner, "Печать документа", Dialog.ModalityType.APPLICATION_MODAL);
        this.textPane = textPane;

        // With a null flavor and null attributes, no service is filtered out; the array may be
        // empty, which the end of the constructor handles.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        printerCombo = new JComboBox<>(services);
        PrintService def = PrintServiceLookup.lookupDefaultPrintService();
        // A non-editable JComboBox only selects an item found in its model, so if the default
        // service is not in the list, the first entry stays selected.
        if (def != null) printerCombo.setSelectedItem(def);
        printerCombo.setFont(new Font("SansSerif", Font.PLAIN, 13));
        printerCombo.setBackground(PANEL_BG);
        printerCombo.setForeground(TEXT_COLOR);
        printerCombo.setBorder(new LineBorder(BORDER_CLR, 1, true));
        printerCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The super call sets up text and colors for the cell, and the lines below
                // override them; the name replaces PrintService.toString.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof PrintService) {
                    setText(((PrintService) value).getName());
                }
                // Set on every call because the superclass replaces the border each time, for
                // example with its focus border.
                setBorder(new EmptyBorder(2, 6, 2, 6));
                if (isSelected) {
                    setBackground(new Color(0, 193, 114));
                    setForeground(Color.WHITE);
                } else {
                    setBackground(PANEL_BG);
                    setForeground(TEXT_COLOR);
                }
                return this;
            }
        });

        // Start 1, minimum 1, maximum 99, step 1, so getValue always yields an Integer from 1 to
        // 99, which Copies accepts.
        copiesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
        copiesSpinner.setFont(new Font("SansSerif", Font.PLAIN, 13));
        JComponent editor = copiesSpinner.getEditor();
        // The number model installs a DefaultEditor subclass; the instanceof check skips the
        // styling if a different editor were set.
        if (editor instanceof JSpinner.DefaultEditor) {
            JTextField tf = ((JSpinner.DefaultEditor) editor).getTextField();
            tf.setBackground(PANEL_BG);
            tf.setForeground(TEXT_COLOR);
            tf.setBorder(new EmptyBorder(2, 6, 2, 6));
        }
        copiesSpinner.setBorder(new LineBorder(BORDER_CLR, 1, true));

        styleRadio(portraitBtn);
        styleRadio(landscapeBtn);
        // The group makes the two buttons exclusive; portrait starts selected through its
        // constructor argument.
        ButtonGroup bg = new ButtonGroup();
        bg.add(portraitBtn);
        bg.add(landscapeBtn);

        JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        orientationPanel.setOpaque(false);
        orientationPanel.add(portraitBtn);
        orientationPanel.add(landscapeBtn);

        JPanel form = new JPanel(new GridBagLayout());
        form.setOpaque(false);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 8, 8, 8);
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0; gbc.gridy = 0;
        form.add(makeLabel("Принтер:"), gbc);
        // Only the cell holding the combo box gets extra width, so the combo stretches while the
        // labels keep their size.
        gbc.gridx = 1; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.weightx = 1.0;
        form.add(printerCombo, gbc);

        // The constraints object is reused, so fill and weightx are reset here; otherwise the
        // later rows would inherit the combo's stretching.
        gbc.gridx = 0; gbc.gridy = 1; gbc.fill = GridBagConstraints.NONE; gbc.weightx = 0;
        form.add(makeLabel("Количество копий:"), gbc);
        gbc.gridx = 1;
        form.add(copiesSpinner, gbc);

        gbc.gridx = 0; gbc.gridy = 2;
        form.add(makeLabel("Ориентация:"), gbc);
        gbc.gridx = 1;
        form.add(orientationPanel, gbc);

        GradientRoundButton printButton = new GradientRoundButton("Печать");
        GradientRoundButton cancelButton = new GradientRoundButton("Отмена");

        printButton.addActionListener(e -> doPrint());
        cancelButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        buttons.setOpaque(false);
        // Cancel is added first, so in the right-aligned row it sits to the left of Print.
        buttons.add(cancelButton);
        buttons.add(printButton);

        getRootPane().setDefaultButton(printButton);

        JPanel content = new JPanel(new BorderLayout(10, 10));
        content.setBorder(new EmptyBorder(14, 16, 14, 16));
        content.add(form, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        // pack sizes the dialog before setLocationRelativeTo, which needs that size to center it
        // over the owner.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);

        // The warning appears while the constructor runs; the dialog can still be shown, but only
        // Cancel works.
        if (services.length == 0) {
            printButton.setEnabled(false);
            JOptionPane.showMessageDialog(this,
                    "В системе не найдено ни одного принтера.\n" +
                    "Установите драйвер принтера (в том числе USB) и повторите попытку.",
                    "Принтеры не найдены",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    private JLabel makeLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(LABEL_FONT);
        label.setForeground(TEXT_COLOR);
        return label;
    }

    private void styleRadio(JRadioButton radio) {
        radio.setFont(new Font("SansSerif", Font.PLAIN, 13));
        radio.setForeground(TEXT_COLOR);
        radio.setOpaque(false);
        radio.setFocusPainted(false);
        radio.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    private void doPrint() {
        // The combo box yields null when it has no entries, so the guard avoids an NPE on
        // service.getName below.
        PrintService service = (PrintService) printerCombo.getSelectedItem();
        if (service == null) {
            JOptionPane.showMessageDialog(this, "Не выбран принтер.",
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }

        int copies = (Integer) copiesSpinner.getValue();
        OrientationRequested orientation = landscapeBtn.isSelected()
                ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT;

        PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
        attrs.add(new Copies(copies));
        attrs.add(orientation);

        try {
            // showPrintDialog false sends the job straight to the chosen service with these
            // attributes; interactive false runs the print on the calling thread, without a
            // progress dialog, until it finishes.
            boolean ok = textPane.print(
                    new MessageFormat(""),
                    new MessageFormat(""),
                    false, service, attrs, false);

            // A false result leaves the dialog open, so the user can change settings and try
            // again.
            if (!ok) {
                JOptionPane.showMessageDialog(this, "Печать отменена.",
                        "Печать", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The flag is set before dispose, so the owner reads true as soon as the modal dialog
            // returns.
            printed = true;
            JOptionPane.showMessageDialog(this,
                    "Документ отправлен на принтер:\n" + service.getName()
                            + "\nКопий: " + copies,
                    "Печать", JOptionPane.INFORMATION_MESSAGE);
            dispose();

        } catch (PrinterException ex) {
            // On failure the dialog stays open and printed stays false.
            JOptionPane.showMessageDialog(this,
                    "Ошибка печати: " + ex.getMessage(),
                    "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    public boolean isPrinted() { return printed; }
}

/*
 * Shows a grey italic hint over a text component while its document is empty. The constructor adds
 * the hint label as a child of the field and registers two listeners: a document listener that
 * sets visibility on each insert and removal, and a resize listener that re-positions the label.
 * dispose removes both registrations and the label.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Подсказка внутри пустого поля ввода: видна, пока в поле нет текста.
 * The hint is a label laid over the field, not part of its document, so a saved document
 * carries none of it.
 */
public class TextPrompt {

    private final JTextComponent field;
    private final Document document;
    private final JLabel label;
    private final DocumentListener documentListener = new DocumentListener() {
        @Override public void insertUpdate(DocumentEvent e)  { update(); }
        @Override public void removeUpdate(DocumentEvent e)  { update(); }
        // Attribute changes leave the length alone, so visibility cannot change here.
        @Override public void changedUpdate(DocumentEvent e) { }
    };
    private final ComponentAdapter resizeListener = new ComponentAdapter() {
        @Override public void componentResized(ComponentEvent e) { place(); }
    };

    public TextPrompt(String hint, JTextComponent field) {
        this.field = field;
        this.document = field.getDocument();
        label = new JLabel(hint);
        label.setFont(field.getFont().deriveFont(Font.ITALIC));
        label.setForeground(Color.GRAY);
        field.add(label);
        document.addDocumentListener(documentListener);
        field.addComponentListener(resizeListener);
        // If the field is not laid out yet its width is 0, so the label gets width max(0, …) = 0
        // until the first resize event calls place again.
        place();
        update();
    }

    /** Убирает подсказку насовсем. */
    public void dispose() {
        document.removeDocumentListener(documentListener);
        field.removeComponentListener(resizeListener);
        field.remove(label);
        field.repaint();
    }

    private void update() {
        label.setVisible(document.getLength() == 0);
    }

    private void place() {
        Insets in = field.getInsets();
        label.setBounds(in.left + 2, in.top, Math.max(0, field.getWidth() - in.left - in.right - 2),
                label.getPreferredSize().height);
    }
}

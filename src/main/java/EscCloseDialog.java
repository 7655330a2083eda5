/*
 * A dialog that hides itself when Escape is pressed. JDialog's constructor calls createRootPane,
 * so the key binding is in place before any content is added.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

class EscCloseDialog extends JDialog {

    public EscCloseDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	@Override
    protected JRootPane createRootPane() {

        JRootPane rootPane = new JRootPane();

        KeyStroke stroke = KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0);

        Action closeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the dialog can be shown again with its contents
                // intact.
                setVisible(false);
            }
        };

        // WHEN_IN_FOCUSED_WINDOW makes Escape work while any child of the dialog has focus, not
        // only the root pane.
        rootPane.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(stroke, "closeDialog");

        rootPane.getActionMap()
                .put("closeDialog", closeAction);

        return rootPane;
    }
}

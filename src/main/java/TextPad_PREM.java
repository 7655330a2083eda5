/*
 * Builds and runs a single-window styled text editor: main assembles, on the Swing event thread, a
 * frame around one JTextPane with buttons, combos and shortcuts that colour text, toggle italic or
 * underline and align paragraphs, plus several modal dialogs. Local save serializes the pane's
 * whole StyledDocument with its font into one object; local open reads it back through
 * checkDocumentClass, re-attaches the listeners and rebuilds image icons with
 * restoreImagesRecursive. The remote path connects with JSch, loads a file as UTF-8 plain text and
 * saves it back through writeFileAtomically. The static fields activeSftp, activeSession and
 * activeRemotePath are the connection state shared between the remote dialog, which sets them, and
 * the save-to-server button, which reads them. A document listener recounts characters and lines
 * on every edit and marks the document dirty, so load paths queue their saved marker after it.
 */
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;

public class TextPad_PREM {
	// --- Поля для сетевой работы ---
    private static ChannelSftp activeSftp = null;  // Текущее соединение
    /**
     * These three fields change together. The remote dialog clears all of them before a new open
     * and sets all of them only after the file has been read or created; it clears them again when
     * that attempt fails. While activeSftp is null or disconnected, the save-to-server button
     * refuses to write and hides itself.
     */
    private static Session activeSession = null;   // Текущая сессия
    /**
     * Prefills the path box of the save-to-server dialog. A successful save replaces it with the
     * path it used, so the next save offers the same path.
     */
    private static String activeRemotePath = null; // Путь к файлу на сервере
	
	public static String qwe;	
	/**
	 * The IMG_* strings are attribute keys stored next to the component attribute on the one-space
	 * run that carries an inserted image. Because they live in the document's attributes, they are
	 * written with it when the document is serialized. insertImageWithFloat sets all four and
	 * restoreImagesRecursive reads IMG_BYTES. After an insert, the caret's input attributes are
	 * stripped of these keys so typed text does not inherit them.
	 */
	private static final String IMG_BYTES = "imgBytes";
	private static final String IMG_WIDTH = "imgWidth";
	private static final String IMG_HEIGHT = "imgHeight";
	private static final String IMG_ORIG_BYTES = "imgOrigBytes";
	
    /**
     * Status line with a bold mode label and an optional detail on the left and the character and
     * line counts on the right. currentMode always holds the mode from the most recent setMode
     * call. Each setMode fires a "mode" property change that other components can listen to.
     */
    public static class StatusBar extends JPanel {
        private final JLabel modeLabel = new JLabel();
        private final JLabel detailLabel = new JLabel();
        private final JLabel statsLabel = new JLabel("\u0421\u0438\u043c\u0432\u043e\u043b\u043e\u0432: 0  |  \u0421\u0442\u0440\u043e\u043a: 1");
        private EditorMode currentMode = EditorMode.NEW_DOCUMENT;
        /**
         * Holds only the timer from the latest flashMode call. setMode stops it, so any mode
         * change made directly cancels a pending revert.
         */
        private Timer flashTimer;
 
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

            // Runs setMode once during construction so the mode label has text and colour before
            // any controller updates it.
            setMode(EditorMode.NEW_DOCUMENT, "");
        }

        /** Установить режим и деталь */
        public void setMode(EditorMode mode, String detail) {
            // Without this stop, a revert scheduled by an earlier flashMode would later overwrite
            // the mode set now. The revert itself also comes through here; stopping the timer that
            // is currently firing does no harm because it does not repeat.
            if (flashTimer != null) flashTimer.stop();
            this.currentMode = mode;
            modeLabel.setText(mode.icon + " " + mode.label);
            modeLabel.setForeground(mode.color);
            // A null or empty detail clears the label; any other text is shown after a leading
            // dash.
            detailLabel.setText(detail != null && !detail.isEmpty() ? "\u2014 " + detail : "");
            // The old value is passed as null, and property change support fires whenever either
            // value is null. Listeners therefore get an event even when the same mode is set twice
            // in a row.
            firePropertyChange("mode", null, mode);
        }

        public void setMode(EditorMode mode) {
            setMode(mode, "");
        }

        /** Показать режим temp на ms миллисекунд, затем установить режим after */
        public void flashMode(EditorMode temp, String detail, EditorMode after, int ms) {
            setMode(temp, detail);
            // Swing timer callbacks run on the event thread, so the revert can update the labels
            // directly.
            flashTimer = new Timer(ms, e -> {
                setMode(after, detail);
            });
            flashTimer.setRepeats(false);
            flashTimer.start();
        }

        /** Обновить статистику */
        public void updateStats(int chars, int lines) {
            // Only rewrites the right-hand label. The counts come from the caller, which computes
            // them from the pane text.
            statsLabel.setText("\u0421\u0438\u043c\u0432\u043e\u043b\u043e\u0432: " + chars + "  |  \u0421\u0442\u0440\u043e\u043a: " + lines);
        }

        public EditorMode getMode() { return currentMode; }
        
        /**
         * Changes the detail text only: currentMode stays as it is and no property change is
         * fired, unlike setMode.
         */
        public void setDetail(String detail) {
            detailLabel.setText(detail != null && !detail.isEmpty() ? "\u2014 " + detail : "");
        }
    }
    // === Загрузка иконки из ресурсов ===
    public static ImageIcon loadIconFromResource(String resourcePath, int width, int height) {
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

            // An ARGB target keeps transparent pixels transparent. drawImage with an explicit
            // width and height performs the scaling, with the hints asking for bilinear, quality
            // rendering.
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = scaled.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(original, 0, 0, width, height, null);
            // Releases the graphics context before the image is handed to ImageIcon.
            g2.dispose();

            return new ImageIcon(scaled);

        } catch (Exception e) {
            System.err.println("\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u0438\u043a\u043e\u043d\u043a\u0438 " + resourcePath + ": " + e.getMessage());
            return null;
        }
    }

    // === Загрузка шрифта ===
    public static Font loadFontFromResource(String resourcePath, int style, float size) {
        try (InputStream is = TextPad_PREM.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                System.err.println("\u0428\u0440\u0438\u0444\u0442 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0432 \u0440\u0435\u0441\u0443\u0440\u0441\u0430\u0445: " + resourcePath);
                return null;
            }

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

    // === Загрузка шрифта с fallback ===
    public static Font loadFontOrFallback(String resourcePath, int style, float size, String fallbackFamily) {
        Font f = loadFontFromResource(resourcePath, style, size);
        if (f == null) {
            f = new Font(fallbackFamily, style, (int) size);
        }
        return f;
    }

    /**
     * The object written to and read from a .ser file. It holds the pane's StyledDocument with its
     * whole attribute tree, including image JLabel components and IMG_* byte arrays, plus the pane
     * font. The fixed serialVersionUID lets files written by compatible builds still deserialize.
     * Reading goes through checkDocumentClass, so every class in this graph must pass that filter.
     */
    static class SavedDocument implements Serializable {
        private static final long serialVersionUID = 1L;
        StyledDocument document;
        Font font;
        SavedDocument(StyledDocument document, Font font) {
            this.document = document;
            this.font = font;
        }
    }
    /**
     * Everything is built inside invokeLater, on the event dispatch thread. UI parts are locals
     * captured by listeners. Values that listeners must change, such as canClose, sit in
     * one-element arrays because captured locals must be effectively final.
     */
    public static void main(String[] args) throws MalformedURLException {
        SwingUtilities.invokeLater(() -> {
            // --- Диагностика загрузки ресурсов (помогает когда шрифты не находятся) ---
            System.out.println("user.dir = " + System.getProperty("user.dir"));
            // Prints the working directory, the classpath and the URL of one bundled font to help
            // trace resources that are not found; getResource gives null when the font is not on
            // the classpath.
            System.out.println("classpath = " + System.getProperty("java.class.path"));
            System.out.println("resource /fonts/LiberationSerif-Bold.ttf = "
                    + TextPad_PREM.class.getResource("/fonts/LiberationSerif-Bold.ttf"));

            try {
                // Uses the platform look and feel when it can be set; any failure is ignored and
                // the default look and feel stays.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ignored) {}
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            JFrame frame = new JFrame();//создание окна
            // The window never closes on its own. The windowClosing handler decides whether to
            // exit, exit without asking, or open the save dialog.
            frame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            // True only after a successful local save; every document change resets it to false.
            // windowClosing reads it to skip the save prompt.
            final boolean[] canClose = {false};
            frame.setSize(screenSize);//размеры окна
            // The frame and most panels below use FlowLayout or BoxLayout, which place their
            // children themselves. setBounds on components added to them therefore does not decide
            // where they appear; it only takes effect inside the dialogs that use a null layout.
            frame.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));//отцентровка и отступ
            frame.setTitle("TextPad_PREM");
            JTextPane textAr = new JTextPane();//поле ввода
            // This prompt is disposed after a local open or a remote create, so it stops showing
            // over the loaded text.
            TextPrompt prompt = new TextPrompt("Введите содержимое документа...", textAr);
            textAr.setText("");//сброс текста в текстовом поле
            // ===== UNDO / REDO =====
            UndoManager undoManager = new UndoManager();

            // ===== КОНТЕКСТНОЕ МЕНЮ =====
            StyledContextMenu menu = new StyledContextMenu();

            // Cut, copy and paste reuse the pane's own clipboard actions, so they act on the
            // current selection.
            menu.addItem("Вырезать", textAr::cut);
            menu.addItem("Копировать", textAr::copy);
            menu.addItem("Вставить", textAr::paste);

            menu.addStyledSeparator();

            menu.addItem("Выделить все", textAr::selectAll);
            // The native file dialog blocks until it is closed. getFile returns null when the user
            // cancels, and nothing is inserted in that case.
            menu.addItem("Вставить картинку", () -> {
                FileDialog dialog = new FileDialog(frame, "Выберите картинку", FileDialog.LOAD);
                dialog.setVisible(true);
                if (dialog.getFile() != null) {
                    insertImageWithFloat(textAr, new File(dialog.getDirectory(), dialog.getFile()));
                }
            });

            textAr.setComponentPopupMenu(menu);

            // ===== ОБРАБОТКА ИЗМЕНЕНИЙ ДЛЯ UNDO =====
            UndoableEditListener undoListener = e -> {
                // Every undoable edit of the current document is recorded. The same listener is
                // attached again to a document loaded from a .ser file, because setDocument
                // replaces the document and listeners registered on the old one stay there.
                undoManager.addEdit(e.getEdit());
            };
            textAr.getDocument().addUndoableEditListener(undoListener);

            // ===== CTRL+Z / CTRL+Y =====
            InputMap im = textAr.getInputMap(JComponent.WHEN_FOCUSED);
            ActionMap am = textAr.getActionMap();

            // Bound in the pane's focused input map, so Ctrl+Z and Ctrl+Y act only while the pane
            // has focus. The canUndo and canRedo checks avoid the exception UndoManager throws
            // when there is nothing to undo or redo.
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
            am.put("undo", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (undoManager.canUndo()) {
                        undoManager.undo();
                    }
                }
            });

            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), "redo");
            am.put("redo", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (undoManager.canRedo()) {
                        undoManager.redo();
                    }
                }
            });
            // --- Нижняя панель статуса: счётчики + индикаторы режима ---
            StatusBar statusBar = new StatusBar();

            // --- Контроллер состояния документа ---
            ModeController modeController = new ModeController(statusBar);
            // Слушатель изменений режима
            modeController.setStateChangeListener(state -> {
                // The title uses the state's source name, or the base name when that is null or
                // empty. A bullet is appended when the new mode is EditorMode.UNSAVED; for
                // example, source name doc.ser in that mode gives the title doc.ser followed by a
                // bullet.
                String base = "TextPad";
                String name = modeController.getState().getSourceName();
                if (name == null || name.isEmpty()) name = base;
                String mark = state == EditorMode.UNSAVED ? " •" : "";
                frame.setTitle(name + mark);
            });
            // Called after the listener is installed, so any change this reset causes already
            // reaches the title.
            modeController.update(DocumentState::reset); // сброс состояния при старте
            // Слушатель изменений текста → актуальные счётчики
            DocumentListener statsListener = new DocumentListener() {
                // canClose is cleared at once, but counting and markDirty are queued with
                // invokeLater. Document listeners run while the document is still being changed,
                // and the queued task sees the finished text. The event argument is never read, so
                // the open handler can call changedUpdate(null) to force a recount.
                private void refresh() {
                    canClose[0] = false;
                    SwingUtilities.invokeLater(() -> {
                        String t = textAr.getText();
                        int chars = t == null ? 0 : t.length();
                        // Empty text counts as one line. Otherwise String.lines counts terminated
                        // segments: "a\nb" gives 2, and "a\n" gives 1 because a trailing
                        // terminator does not start a new line. chars is the full string length
                        // including newlines, so "a\nb" gives 3.
                        int lines = (t == null || t.isEmpty()) ? 1 : (int) t.lines().count();
                        statusBar.updateStats(chars, lines);
                        // Every change marks the document dirty, including the setText or
                        // setDocument of a load. Load paths therefore queue markSaved with
                        // invokeLater after these tasks, so the saved state is applied last.
                        modeController.update(DocumentState::markDirty);
                    });
                }
                @Override public void insertUpdate(DocumentEvent e)  { refresh(); }
                @Override public void removeUpdate(DocumentEvent e)  { refresh(); }
                @Override public void changedUpdate(DocumentEvent e) { refresh(); }
            };
            textAr.getDocument().addDocumentListener(statsListener);
            // Each colour button recolours only the current selection through
            // highlightSelectedText. The colours combo below reaches the same code by calling
            // doClick on these buttons.
            GradientRoundButton button2 = new GradientRoundButton("Красный");//создание кнопки
            button2.setForeground(Color.red);//установка цвета букв кнопки
            button2.setBounds(10, 30, 100, 30);//установка размеров кнопки
            button2.addActionListener(evn -> {
                highlightSelectedText(textAr, Color.RED);
            });

            GradientRoundButton button3 = new GradientRoundButton("Зелёный");//создание кнопки
            button3.setForeground(Color.green);//установка цвета букв кнопки
            button3.setBounds(110, 30, 100, 30);//установка размеров кнопки
            button3.addActionListener(evn -> {
                // Вызываем метод для установки цвета текста (например, зелёный)
                highlightSelectedText(textAr, Color.GREEN);
            });

            GradientRoundButton button4 = new GradientRoundButton("Жёлтый");//создание кнопки
            button4.setForeground(Color.yellow);//установка цвета букв кнопки
            button4.setBounds(210, 30, 100, 30);//установка размеров кнопки
            button4.addActionListener(evn -> {
                // Вызываем метод для установки цвета текста (например, жёлтый)
                highlightSelectedText(textAr, Color.YELLOW);
            });

            GradientRoundButton button5 = new GradientRoundButton("Чёрный");//создание кнопки
            button5.setForeground(Color.black);//установка цвета букв кнопки
            button5.setBounds(310, 30, 100, 30);//установка размеров кнопки
            button5.addActionListener(evn -> {
                highlightSelectedText(textAr, Color.black);
            });

            GradientRoundButton button6 = new GradientRoundButton("Синий");//создание кнопки
            button6.setForeground(Color.blue);//установка цвета букв кнопки
            button6.setBounds(410, 30, 100, 30);//установка размеров кнопки
            button6.addActionListener(evn -> {
                // Вызываем метод для установки цвета текста (например, синий)
                highlightSelectedText(textAr, Color.BLUE);
            });

            // Four bold 20-point fonts are loaded once and shared by the font buttons and the font
            // combo. Any font that fails to load becomes a Serif logical font of the same style
            // and size.
            Font font5 = loadFontOrFallback("/fonts/e3t4euO8T-267oIAQAu6jDQyK0nSgPJE4580.ttf", Font.BOLD, 20f, "Serif");
            Font font6 = loadFontOrFallback("/fonts/LiberationSerif-Bold.ttf", Font.BOLD, 20f, "Serif");
            Font font7 = loadFontOrFallback("/fonts/FreeSerifBold.ttf", Font.BOLD, 20f, "Serif");
            Font font8 = loadFontOrFallback("/fonts/Z003-MediumItalic.otf", Font.BOLD, 20f, "Serif");
            // font6 is the pane's starting font, so a save writes it as the document font until
            // another font button is used.
            textAr.setFont(font6);

            // The four font buttons share one label, and each draws it in the font it applies.
            // Clicking one only calls textAr.setFont, so the selection plays no part. Runs given
            // an explicit family by applyStyleToSelection keep that family.
            GradientRoundButton button8 = new GradientRoundButton("Otv");//создание кнопки
            button8.setFont(font5);
            button8.setBounds(1190, 30, 100, 30);//установка размеров кнопки
            button8.addActionListener(evn -> {
                textAr.setFont(font5);
            });

            GradientRoundButton button9 = new GradientRoundButton("Otv");//создание кнопки
            button9.setFont(font6);
            button9.setBounds(1290, 30, 100, 30);//установка размеров кнопки
            button9.addActionListener(evn -> {
                textAr.setFont(font6);
            });

            GradientRoundButton button10 = new GradientRoundButton("Otv");//создание кнопки
            button10.setFont(font7);
            button10.setBounds(1390, 30, 100, 30);//установка размеров кнопки
            button10.addActionListener(evn -> {
                textAr.setFont(font7);
            });

            GradientRoundButton button11 = new GradientRoundButton("Otv");//создание кнопки
            button11.setFont(font8);
            button11.setBounds(1490, 30, 100, 30);//установка размеров кнопки
            button11.addActionListener(evn -> {
                textAr.setFont(font8);
            });

// Панель прокрутки с текстовым полем
            JScrollPane scrollPane = new JScrollPane(textAr);
            // BoxLayout in panel5 ignores these bounds. The pane's size comes from its preferred
            // size, set below and recomputed on every frame resize.
            scrollPane.setBounds(10, 100, 1580, 720); //размеры текстового поля
            // When the window first opens, focus and caret are set in a later event-thread task,
            // after the opening has finished. The caret goes to the end of whatever text the
            // document holds.
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    SwingUtilities.invokeLater(() -> {
                        textAr.requestFocusInWindow();
                        textAr.setCaretPosition(textAr.getDocument().getLength());
                    });
                }
            });
            // Name entry. The save-name button copies the text typed here to the label text2, and
            // text2 then seeds the save and open dialogs.
            JTextField textField = new JTextField();//создание текстового поля
            TextPrompt prompt1 = new TextPrompt("Введите имя документа...", textField);
            textField.setBounds(700, 35, 250, 30); //размеры текстового поля

            Font font1 = loadFontOrFallback("/fonts/LiberationSerif-Bold.ttf", Font.BOLD, 22f, "Serif");
            textField.setFont(font1);
            JLabel text2 = new JLabel();//создание текстового поля
            text2.setText("");//сброс текста в текстовом поле
            Font font2 = loadFontOrFallback("/fonts/LiberationSerif-Bold.ttf", Font.BOLD, 24f, "Serif");
            text2.setFont(font2);
            text2.setBounds(700, 5, 500, 30);//размеры текстового поля

            // Each click builds and opens a new modal About dialog; its controls exist only while
            // it is shown.
            GradientRoundButton button13 = new GradientRoundButton("О приложении");//создание кнопки
            button13.setBounds(5, 819, 60, 12);//установка размеров кнопки
            button13.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    EscCloseDialog aboutDialog = new EscCloseDialog(frame, "О приложении", true);//создание окна
                    aboutDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
                    aboutDialog.setLocationRelativeTo(frame);

                    aboutDialog.setResizable(false);

                    JLabel text7 = new JLabel();
                    text7.setText("TextPad");
                    text7.setBounds(121, 1, 70, 20);
                    // --- Текст с «О приложении» — в зависимости от режима «Новый год» ---
                    JLabel text8 = new JLabel(NewYearMode.getAboutText());
                    // The about text comes from NewYearMode.getAboutText. These bounds do not
                    // apply, because the label is placed in a BoxLayout panel.
                    text8.setBounds(5, 10, 10000, 250);//размеры текстового поля label

                    GradientRoundButton button15 = new GradientRoundButton("Инструкция");//создание кнопки
                    // Ctrl+Enter anywhere in the About dialog clicks the instructions button,
                    // because the binding is in the button's WHEN_IN_FOCUSED_WINDOW map.
                    AbstractAction ctrlEnterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            button15.doClick();
                        }
                    };
                    button15.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                            "Enter"
                    );
                    button15.getActionMap().put("Enter", ctrlEnterAction);
                    button15.setBounds(70, 280, 160, 30);//установка размеров кнопки
                    button15.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The About dialog is disposed first. The instructions dialog is owned
                            // by the main frame, so it stays open after About is gone.
                            aboutDialog.dispose();

                            EscCloseDialog dialog = new EscCloseDialog(frame, "Инструкция пользования", true);
                            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                            dialog.setSize(750, 650);
                            dialog.setLocationRelativeTo(frame);
                            dialog.setResizable(false);
                            dialog.setLayout(new BorderLayout());
                            dialog.getContentPane().setBackground(new Color(240, 248, 240));

// ── Стили (общие) ───────────────────────────────────────────────
                            String css = "<style>"
                                    + "body { font-family: 'Segoe UI', Arial, sans-serif; font-size: 12pt; color: #263238;"
                                    + "        padding: 20px 24px; line-height: 1.55; background-color: #ffffff; }"
                                    + "h1 { color: #1b5e20; text-align: center; font-size: 19pt; margin: 0 0 12px 0;"
                                    + "      padding-bottom: 8px; border-bottom: 3px solid #a5d6a7; }"
                                    + "h2 { color: #2e7d32; font-size: 14pt; margin: 22px 0 8px 0;"
                                    + "      padding-bottom: 4px; border-bottom: 1px solid #c8e6c9; }"
                                    + "h3 { color: #388e3c; font-size: 12pt; margin: 14px 0 6px 0; }"
                                    + "p  { margin: 8px 0; }"
                                    + "ul, ol { margin: 6px 0 12px 0; padding-left: 24px; }"
                                    + "li { margin-bottom: 5px; }"
                                    + "kbd { background-color: #eceff1; border: 1px solid #b0bec5; border-bottom-width: 2px;"
                                    + "       border-radius: 4px; padding: 1px 6px; font-family: Consolas, monospace;"
                                    + "       font-size: 10.5pt; color: #37474f; }"
                                    + "code { background-color: #e8f5e9; padding: 2px 6px; border-radius: 4px;"
                                    + "        font-family: Consolas, monospace; color: #c62828; font-size: 10.5pt; }"
                                    + "table { border-collapse: collapse; width: 100%; margin: 12px 0;"
                                    + "         box-shadow: 0 1px 4px rgba(0,0,0,0.08); font-size: 11pt; }"
                                    + "th, td { border: 1px solid #c8e6c9; padding: 8px 10px; text-align: left; vertical-align: top; }"
                                    + "th { background-color: #43a047; color: #ffffff; font-weight: 600; }"
                                    + "tr:nth-child(even) td { background-color: #f1f8e9; }"
                                    + ".tip  { background-color: #e8f5e9; border-left: 5px solid #43a047;"
                                    + "         padding: 10px 14px; margin: 14px 0; border-radius: 4px; }"
                                    + ".warn { background-color: #ffebee; border-left: 5px solid #c62828;"
                                    + "         padding: 10px 14px; margin: 14px 0; border-radius: 4px; }"
                                    + ".note { background-color: #e3f2fd; border-left: 5px solid #1565c0;"
                                    + "         padding: 10px 14px; margin: 14px 0; border-radius: 4px; }"
                                    + ".muted { color: #78909c; font-size: 10.5pt; }"
                                    + "</style>";

// ── Страница 1. Введение ──────────────────────────────────────────
                            String page1 = "<html><head>" + css + "</head><body>"
                                    + "<h1>📖 TextPad — руководство пользователя</h1>"
                                    + "<p>TextPad — текстовый редактор с форматированием, вставкой изображений, "
                                    + "сохранением в локальные файлы <code>.ser</code>, печатью и работой с удалёнными "
                                    + "файлами по SFTP.</p>"
                                    + "<h2>Содержание</h2>"
                                    + "<ol>"
                                    + "<li><b>Форматирование текста</b> — цвет, шрифт, начертание, выравнивание.</li>"
                                    + "<li><b>Изображения</b> — вставка картинок с обтеканием текстом.</li>"
                                    + "<li><b>Локальные файлы</b> — сохранение и открытие <code>.ser</code>.</li>"
                                    + "<li><b>Удалённое подключение</b> — SFTP: открыть или создать файл.</li>"
                                    + "<li><b>Ошибки и горячие клавиши</b> — что делать, если что-то не работает.</li>"
                                    + "</ol>"
                                    + "<div class='tip'><b>Совет:</b> переключайте разделы кнопками "
                                    + "«◀ Назад» / «Вперёд ▶» внизу окна.</div>"
                                    + "<p class='muted'>Кнопка «На страницу проекта» открывает официальный сайт в браузере.</p>"
                                    + "</body></html>";

// ── Страница 2. Форматирование текста ─────────────────────────────
                            String page2 = "<html><head>" + css + "</head><body>"
                                    + "<h1>🎨 Форматирование текста</h1>"
                                    + "<h2>Цвет текста</h2>"
                                    + "<p>Цвет применяется <b>только к выделенному фрагменту</b>. "
                                    + "Если ничего не выделено — действие игнорируется.</p>"
                                    + "<ol>"
                                    + "<li>Выделите текст мышью.</li>"
                                    + "<li>Нажмите кнопку нужного цвета или выберите его в списке <b>«Цвета»</b>: "
                                    + "<b>Красный</b>, <b>Зелёный</b>, <b>Жёлтый</b>, <b>Чёрный</b>, <b>Синий</b>.</li>"
                                    + "</ol>"
                                    + "<h2>Начертание</h2>"
                                    + "<table>"
                                    + "<tr><th>Кнопка</th><th>Действие</th><th>Поведение</th></tr>"
                                    + "<tr><td><b>К</b> (курсив)</td><td>Наклонное начертание</td>"
                                    + "<td>Переключатель: повторное нажатие снимает эффект</td></tr>"
                                    + "<tr><td><b>Ч</b> (подчёркивание)</td><td>Линия под текстом</td>"
                                    + "<td>Переключатель: повторное нажатие снимает эффект</td></tr>"
                                    + "</table>"
                                    + "<div class='note'><b>Если ничего не выделено</b> — начертание применяется "
                                    + "к тексту, который вы наберёте дальше. Это удобно для быстрой смены стиля без выделения.</div>"
                                    + "<h2>Шрифт документа</h2>"
                                    + "<p>Кнопки <b>Otv</b> и список <b>«Шрифты»</b> меняют шрифт <b>всего документа целиком</b> "
                                    + "(не выделения):</p>"
                                    + "<ul>"
                                    + "<li><b>LiberationSerif</b> — основной засечный шрифт (по умолчанию).</li>"
                                    + "<li><b>FreeSerifBold</b> — жирный засечный.</li>"
                                    + "<li><b>Z003</b> — курсивный рукописный.</li>"
                                    + "<li><b>8-бит</b> — альтернативный шрифт для специальных символов.</li>"
                                    + "</ul>"
                                    + "<h2>Выравнивание абзаца</h2>"
                                    + "<table>"
                                    + "<tr><th>Действие</th><th>Кнопка</th><th>Комбинация</th></tr>"
                                    + "<tr><td>По левому краю</td><td>☰</td><td><kbd>Ctrl</kbd>+<kbd>L</kbd></td></tr>"
                                    + "<tr><td>По центру</td><td>◀▶</td><td><kbd>Ctrl</kbd>+<kbd>E</kbd></td></tr>"
                                    + "<tr><td>По правому краю</td><td>☳</td><td><kbd>Ctrl</kbd>+<kbd>R</kbd></td></tr>"
                                    + "<tr><td>По ширине</td><td>⬍</td><td><kbd>Ctrl</kbd>+<kbd>J</kbd></td></tr>"
                                    + "</table>"
                                    + "<div class='tip'><b>Совет:</b> если текст не выделен, выравнивание применится "
                                    + "к абзацу, в котором стоит курсор.</div>"
                                    + "</body></html>";

// ── Страница 3. Изображения ───────────────────────────────────────
                            String page3 = "<html><head>" + css + "</head><body>"
                                    + "<h1>🖼️ Изображения</h1>"
                                    + "<p>В документ можно вставлять картинки с настройкой размера, "
                                    + "стороны обтекания и отступа.</p>"
                                    + "<h2>Вставка</h2>"
                                    + "<ol>"
                                    + "<li>Поставьте курсор туда, где должно появиться изображение.</li>"
                                    + "<li>Вызовите вставку (пункт меню / соответствующий вызов метода "
                                    + "<code>insertImageWithFloat</code>).</li>"
                                    + "<li>В открывшемся диалоге выберите файл изображения.</li>"
                                    + "<li>Настройте параметры:</li>"
                                    + "</ol>"
                                    + "<ul>"
                                    + "<li><b>Ширина и высота</b> — размер на странице (пропорции сохраняются).</li>"
                                    + "<li><b>Обтекание</b> — слева или справа от картинки будет идти текст.</li>"
                                    + "<li><b>Отступ</b> — зазор между изображением и текстом.</li>"
                                    + "</ul>"
                                    + "<div class='note'><b>Как это работает внутри:</b> изображение вставляется "
                                    + "как компонент <code>JLabel</code> в позицию курсора, а для абзаца задаются "
                                    + "отступы <code>leftIndent</code> / <code>rightIndent</code> и отрицательный "
                                    + "<code>firstLineIndent</code> — так текст «обтекает» картинку.</div>"
                                    + "<h2>Сохранение в <code>.ser</code></h2>"
                                    + "<p>Байты изображения (PNG) сохраняются прямо в атрибутах символа-якоря. "
                                    + "Поэтому при открытии файла все картинки восстанавливаются автоматически — "
                                    + "внешние файлы не нужны.</p>"
                                    + "<div class='tip'><b>Совет:</b> если картинка не отобразилась после открытия — "
                                    + "проверьте, что файл <code>.ser</code> не повреждён.</div>"
                                    + "</body></html>";

// ── Страница 4. Локальные файлы ───────────────────────────────────
                            String page4 = "<html><head>" + css + "</head><body>"
                                    + "<h1>💾 Локальные файлы</h1>"
                                    + "<p>Документы сохраняются в формате <code>.ser</code> — это сериализованный "
                                    + "объект <code>SavedDocument</code>, который хранит <b>и текст, и всё "
                                    + "форматирование</b>: цвета, шрифты, начертания, выравнивание, изображения.</p>"
                                    + "<h2>Сохранение</h2>"
                                    + "<ol>"
                                    + "<li>Введите имя документа в поле сверху (например, <code>Моя_заметка</code>).</li>"
                                    + "<li>Нажмите <b>«Сохранить название»</b>.</li>"
                                    + "<li>Нажмите <b>«Сохранить файл»</b> или <kbd>Ctrl</kbd>+<kbd>S</kbd>.</li>"
                                    + "<li>В диалоге укажите путь, имя файла и нажмите <b>«Сохранить в файл»</b>.</li>"
                                    + "</ol>"
                                    + "<h2>Открытие</h2>"
                                    + "<ol>"
                                    + "<li>Нажмите <b>«Добавить файл»</b> или <kbd>Ctrl</kbd>+<kbd>G</kbd>.</li>"
                                    + "<li>Укажите путь и имя файла <code>.ser</code>.</li>"
                                    + "<li>Нажмите <b>«Добавить файл»</b>.</li>"
                                    + "</ol>"
                                    + "<div class='tip'><b>Совет:</b> в диалогах сохранения и открытия есть список "
                                    + "<b>«Последние файлы»</b> — выберите из него, чтобы автоматически подставить "
                                    + "папку и имя.</div>"
                                    + "<div class='note'><b>Иконка 📁</b> рядом с полем пути открывает системный "
                                    + "диалог выбора директории или файла.</div>"
                                    + "<div class='warn'><b>Внимание:</b> файлы <code>.ser</code> нельзя открыть "
                                    + "обычным текстовым редактором — это бинарный формат Java-сериализации.</div>"
                                    + "</body></html>";

// ── Страница 5. Удалённое подключение ─────────────────────────────
                            String page5 = "<html><head>" + css + "</head><body>"
                                    + "<h1>🌐 Удалённое подключение (SFTP)</h1>"
                                    + "<p>Кнопка <b>«Удалённое подключение»</b> открывает окно с двумя вкладками.</p>"
                                    + "<h2>Вкладка «Открыть существующий»</h2>"
                                    + "<ol>"
                                    + "<li>Введите <b>IP-адрес</b>, <b>имя пользователя</b> и <b>пароль</b>.</li>"
                                    + "<li>Укажите <b>полный путь к файлу</b> на сервере "
                                    + "(например, <code>/home/user/doc.txt</code>).</li>"
                                    + "<li>Нажмите <b>«Открыть файл»</b> — содержимое загрузится в редактор.</li>"
                                    + "</ol>"
                                    + "<h2>Вкладка «Создать новый»</h2>"
                                    + "<ol>"
                                    + "<li>Заполните те же поля подключения.</li>"
                                    + "<li>Укажите путь и имя <b>нового</b> файла.</li>"
                                    + "<li>Нажмите <b>«✨ Создать файл»</b> — на сервере появится пустой файл, "
                                    + "он откроется в редакторе.</li>"
                                    + "</ol>"
                                    + "<div class='warn'><b>Внимание:</b> если файл уже существует, приложение "
                                    + "спросит подтверждение на перезапись пустым файлом.</div>"
                                    + "<h2>Сохранение на сервер</h2>"
                                    + "<p>После успешного подключения появляется кнопка <b>«Сохранить на сервер»</b>. "
                                    + "Нажмите её, проверьте путь и подтвердите.</p>"
                                    + "<p>Сохранение выполняется <b>атомарно</b>: сначала пишется "
                                    + "<code>файл.tmp</code>, затем он переименовывается в целевой. "
                                    + "Если запись прервётся — старый файл останется целым.</p>"
                                    + "<div class='tip'><b>Совет:</b> IP, логин и путь сохраняются между запусками "
                                    + "в <code>~/.textpad_sftp.properties</code>. Пароль <b>не сохраняется</b> "
                                    + "в целях безопасности.</div>"
                                    + "<div class='warn'><b>Важно:</b> в пути должно быть имя файла, а не папка. "
                                    + "Иначе появится ошибка «Это каталог».</div>"
                                    + "</body></html>";

// ── Страница 6. Ошибки и горячие клавиши ──────────────────────────
                            String page6 = "<html><head>" + css + "</head><body>"
                                    + "<h1>⚠️ Ошибки и горячие клавиши</h1>"
                                    + "<h2>Частые ошибки SFTP</h2>"
                                    + "<table>"
                                    + "<tr><th>Сообщение</th><th>Причина</th><th>Решение</th></tr>"
                                    + "<tr><td><code>Auth fail</code></td>"
                                    + "<td>Неверный логин или пароль</td>"
                                    + "<td>Проверьте доступ: <code>ssh user@host</code> в терминале</td></tr>"
                                    + "<tr><td><code>Это каталог</code></td>"
                                    + "<td>В пути указана папка, а не файл</td>"
                                    + "<td>Добавьте имя файла в конец пути</td></tr>"
                                    + "<tr><td><code>Pipe closed</code></td>"
                                    + "<td>Соединение разорвано</td>"
                                    + "<td>Переподключитесь к серверу</td></tr>"
                                    + "<tr><td><code>No such file</code></td>"
                                    + "<td>Файла нет на сервере</td>"
                                    + "<td>При сохранении файл будет создан</td></tr>"
                                    + "<tr><td><code>Permission denied</code></td>"
                                    + "<td>Нет прав на запись</td>"
                                    + "<td>Смените пользователя или папку</td></tr>"
                                    + "</table>"
                                    + "<h2>Горячие клавиши</h2>"
                                    + "<table>"
                                    + "<tr><th>Действие</th><th>Комбинация</th></tr>"
                                    + "<tr><td>Сохранить файл</td><td><kbd>Ctrl</kbd>+<kbd>S</kbd></td></tr>"
                                    + "<tr><td>Добавить файл</td><td><kbd>Ctrl</kbd>+<kbd>G</kbd></td></tr>"
                                    + "<tr><td>Печать</td><td><kbd>Ctrl</kbd>+<kbd>P</kbd></td></tr>"
                                    + "<tr><td>Отменить</td><td><kbd>Ctrl</kbd>+<kbd>Z</kbd></td></tr>"
                                    + "<tr><td>Повторить</td><td><kbd>Ctrl</kbd>+<kbd>Y</kbd></td></tr>"
                                    + "<tr><td>Выровнять по левому краю</td><td><kbd>Ctrl</kbd>+<kbd>L</kbd></td></tr>"
                                    + "<tr><td>Выровнять по центру</td><td><kbd>Ctrl</kbd>+<kbd>E</kbd></td></tr>"
                                    + "<tr><td>Выровнять по правому краю</td><td><kbd>Ctrl</kbd>+<kbd>R</kbd></td></tr>"
                                    + "<tr><td>Выровнять по ширине</td><td><kbd>Ctrl</kbd>+<kbd>J</kbd></td></tr>"
                                    + "<tr><td>Открыть инструкцию</td><td><kbd>Ctrl</kbd>+<kbd>Enter</kbd> "
                                    + "<span class='muted'>(в окне «О приложении»)</span></td></tr>"
                                    + "<tr><td>Подтвердить в диалоге</td><td><kbd>Enter</kbd> <span class='muted'>"
                                    + "(или <kbd>Ctrl</kbd>+<kbd>Enter</kbd> на кнопках)</span></td></tr>"
                                    + "</table>"
                                    + "<div class='tip'><b>Совет:</b> если ошибка не описана здесь — проверьте "
                                    + "соединение в терминале командой <code>sftp user@host</code>.</div>"
                                    + "</body></html>";
// ── Редактор инструкции с кнопками «Назад» / «Вперёд» ────────────
                            javax.swing.JEditorPane editorPane = new javax.swing.JEditorPane();
                            // A read-only JEditorPane renders the HTML pages with Swing's HTML
                            // kit, which understands only a subset of CSS.
                            editorPane.setEditable(false);
                            editorPane.setContentType("text/html");
                            editorPane.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
                            editorPane.setBackground(Color.WHITE);
                            // Page 1 is shown first, matching currentPage starting at 0 and the
                            // page label's initial text.
                            editorPane.setText(page1);

                            JScrollPane scrollPaneHelp = new JScrollPane(editorPane);
                            scrollPaneHelp.setBorder(BorderFactory.createLineBorder(new Color(0xA5D6A7), 2));

// Текущая страница и массив разделов
                            final int[] currentPage = {0};
                            // currentPage is a zero-based index into pages. It sits in a
                            // one-element array so both navigation listeners can change it. The
                            // order of pages is the order of navigation.
                            final String[] pages = {page1, page2, page3, page4, page5, page6};

// ── Кнопки навигации ──────────────────────────────────────────────
                            GradientRoundButton btnPrev = new GradientRoundButton("◀ Назад");
                            GradientRoundButton btnNext = new GradientRoundButton("Вперёд ▶");
                            btnPrev.setFocusPainted(false);
                            btnNext.setFocusPainted(false);
                            btnPrev.setCursor(new Cursor(Cursor.HAND_CURSOR));
                            btnNext.setCursor(new Cursor(Cursor.HAND_CURSOR));
                            btnPrev.setPreferredSize(new Dimension(140, 35));
                            btnNext.setPreferredSize(new Dimension(140, 35));
                            // Back starts disabled because the dialog opens on the first page.
                            btnPrev.setEnabled(false);

// Счётчик страниц по центру
                            JLabel lblPage = new JLabel("Страница 1 / " + pages.length);
                            lblPage.setHorizontalAlignment(JLabel.CENTER);
                            lblPage.setFont(new Font("Arial", Font.BOLD, 13));
                            lblPage.setForeground(new Color(0x1B5E20));

// Обработчики
                            btnPrev.addActionListener(e0 -> {
                                // After each move, both buttons are re-enabled from the index
                                // alone. On the last of the six pages, index 5, Next turns off
                                // because 5 < 5 is false; moving back to index 4 turns it on
                                // again.
                                if (currentPage[0] > 0) {
                                    currentPage[0]--;
                                    editorPane.setText(pages[currentPage[0]]);
                                    // Resetting the caret to 0 scrolls the new page to its top
                                    // instead of keeping the previous page's scroll position.
                                    editorPane.setCaretPosition(0);
                                    lblPage.setText("Страница " + (currentPage[0] + 1) + " / " + pages.length);
                                    btnPrev.setEnabled(currentPage[0] > 0);
                                    btnNext.setEnabled(currentPage[0] < pages.length - 1);
                                }
                            });
                            btnNext.addActionListener(e0 -> {
                                if (currentPage[0] < pages.length - 1) {
                                    currentPage[0]++;
                                    editorPane.setText(pages[currentPage[0]]);
                                    editorPane.setCaretPosition(0);
                                    lblPage.setText("Страница " + (currentPage[0] + 1) + " / " + pages.length);
                                    btnPrev.setEnabled(currentPage[0] > 0);
                                    btnNext.setEnabled(currentPage[0] < pages.length - 1);
                                }
                            });

// Кнопка перехода на сайт проекта
                            GradientRoundButton btnProject = new GradientRoundButton("На страницу проекта");
                            btnProject.setFocusPainted(false);
                            btnProject.setCursor(new Cursor(Cursor.HAND_CURSOR));
                            btnProject.setPreferredSize(new Dimension(260, 35));
                            // Desktop.browse can fail in several ways, including when the desktop
                            // does not support browsing. Every failure ends in an error message
                            // shown over the instructions dialog.
                            btnProject.addActionListener(e0 -> {
                                try {
                                    Desktop.getDesktop().browse(new URI(
                                            "https://vendor-site.example/programs/java/TextPad/"));
                                } catch (Exception ex) {
                                    JOptionPane.showMessageDialog(dialog,
                                            "Не удалось открыть браузер: " + ex.getMessage(),
                                            "Ошибка", JOptionPane.ERROR_MESSAGE);
                                }
                            });

// ── Нижняя панель с навигацией ────────────────────────────────────
                            JPanel navPanel = new JPanel(new BorderLayout());
                            navPanel.setBackground(new Color(0xF0F8F0));
                            navPanel.setBorder(BorderFactory.createEmptyBorder(8, 15, 8, 15));

                            JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
                            leftPanel.setOpaque(false);
                            leftPanel.add(btnPrev);
                            leftPanel.add(lblPage);

                            JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
                            rightPanel.setOpaque(false);
                            rightPanel.add(btnProject);
                            rightPanel.add(btnNext);

                            navPanel.add(leftPanel, BorderLayout.WEST);
                            navPanel.add(rightPanel, BorderLayout.EAST);

                            dialog.add(scrollPaneHelp, BorderLayout.CENTER);
                            dialog.add(navPanel, BorderLayout.SOUTH);
                            // Modal: this call returns only when the instructions dialog is
                            // closed.
                            dialog.setVisible(true);
                        }
                    });
                    // Disposes About before asking the desktop to open the site. Failures are only
                    // printed, since no dialog is left to own a message.
                    GradientRoundButton btn = new GradientRoundButton("Перейти на сайт");//создание кнопки
                    btn.setBounds(15, 249, 270, 30);//установка размеров кнопки
                    btn.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            aboutDialog.dispose();//закраем окно
                            try {
                                Desktop.getDesktop().browse(new URI("https://vendor-site.example"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    btn.setFocusPainted(false);
                    btn.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    button15.setFocusPainted(false);
                    button15.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    JPanel panel = new JPanel();//новая панель
                    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));//Отступ
                    panel.add(text8);
                    panel.add(Box.createVerticalStrut(10));
                    panel.add(btn);
                    panel.add(Box.createVerticalStrut(10));
                    panel.add(button15);
                    aboutDialog.add(panel);//добавление панели на фрейм
                    // pack sizes the dialog from the preferred sizes of the stacked components;
                    // BoxLayout does not use the setBounds calls above.
                    aboutDialog.pack();//подсчитывает на основе панели заданный размер
                    aboutDialog.setVisible(true);//видим окно
                }
            });
            // Moves the typed name into text2, replacing every ".txt" with ".ser". For example,
            // "notes.txt" becomes "notes.ser", "a.txt.txt" becomes "a.ser.ser", and a name without
            // ".txt" is kept as typed. The field is then cleared and its prompt disposed.
            GradientRoundButton button = new GradientRoundButton("Сохранить название");//сохранить название
            button.setBounds(710, 67, 180, 30);//установка размеров кнопки
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String text = textField.getText();//копіюем текст
                    text2.setText(text.replace(".txt", ".ser"));//вставляем текст в текстовое поле Label
                    textField.setText("");//сброс текста в текстовом поле (input)
                    prompt1.dispose();                   // ← убирает подсказку
                }
            });
            // Opens the local save dialog: a folder, a file name and a recent-files list, ending
            // in a serialization of the whole document. Ctrl+S reaches here through doClick, so it
            // opens this dialog rather than saving directly.
            GradientRoundButton button1 = new GradientRoundButton("Сохранить файл");//создание кнопки
            button1.setBounds(904, 55, 180, 30);//установка размеров кнопки
            button1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                     // Each click builds a new modal dialog with a null layout, so the setBounds
                     // values below place its components exactly.
                     EscCloseDialog saveDialog = new EscCloseDialog(frame, "Сохранение:", true);//создание окна
                    saveDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
                    saveDialog.setMinimumSize(new Dimension(500, 280));
                    saveDialog.setMaximumSize(new Dimension(500, 280));
                    saveDialog.setLocationRelativeTo(frame);
                    saveDialog.setLayout(null);
                    saveDialog.setResizable(false);
                    // Подставляем начальные значения из истории (или заглушки)
                    List<File> recent = RecentFiles.load();
                    // The folder starts at the parent of the most recently used file. It falls
                    // back to getDesktopPath when there is no history or that file has no parent
                    // part.
                    String initialDir, initialName;
                    if (!recent.isEmpty()) {
                        File last = recent.get(0);
                        initialDir = last.getParent() != null ? last.getParent() : new File(getDesktopPath()).getAbsolutePath();
                        initialName = last.getName();
                    } else {
                        initialDir = new File(getDesktopPath()).getAbsolutePath();
                        initialName = text2.getText().replace(".txt", ".ser");
                    }
                    JTextField  pathField = new JTextField(initialDir);//создание текстового поля
                    pathField.setBounds(120, 10, 300, 30); //размеры текстового поля
                    JLabel pathLabel = new JLabel("Путь к файлу:");//создание текстового поля
                    pathLabel.setBounds(10, 10, 400, 30);//размеры текстового поля label
                    // The path field refuses any edit that would leave its text ending in a space;
                    // see NoTrailingSpaceFilter.
                    AbstractDocument doc = (AbstractDocument) pathField.getDocument();//убираем лишние пробелы
                    doc.setDocumentFilter(new NoTrailingSpaceFilter());
                    // Shows the folder icon when the resource loads and a text ellipsis otherwise,
                    // so the button never ends up blank.
                    JButton browseButton = new JButton("");
                    browseButton.setBounds(420, 7, 30, 30); // рядом с полем пути
                    browseButton.setToolTipText("Выбрать директорию");
                    browseButton.setFocusPainted(false);
                    browseButton.setOpaque(false);
                    browseButton.setContentAreaFilled(false);
                    browseButton.setBorderPainted(false);
                    browseButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    ImageIcon folderIcon = loadIconFromResource("/icons/folder.png", 20, 20);
                    if (folderIcon != null) {
                        browseButton.setIcon(folderIcon);
                    } else {
                        browseButton.setText("…"); // запасной вариант, если иконки нет
                    }
                    browseButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // A save-mode native dialog is used to pick a folder. Only its
                            // directory is copied into the path field, and the chosen file name is
                            // ignored. A cancel leaves the field as it was.
                            FileDialog dialog = new FileDialog(saveDialog, "Выберите директорию", FileDialog.SAVE);
                            dialog.setFile(text2.getText().replace(".txt", ".ser")); // подставить имя файла
                            dialog.setVisible(true);
                            String directory = dialog.getDirectory();
                            String file = dialog.getFile();
                            if (file != null) {
                                // ПРИ ПОИСКЕ СЮДА БОЛЬШЕ ЕНТЕР НЕ ДЖАТЬ!!! иначе выкидывает папку, вы выбрали файл а ентер выкидывает папку.
                                pathField.setText(directory);
                            } else {
                                System.out.println("Выбор отменён");
                            }
                        }
                    });
                    // Starts from the label text2, not from the recent list, so it offers the last
                    // name set with the save-name button.
                    JTextField  nameField = new JTextField(text2.getText());//создание текстового поля
                    nameField.setBounds(120, 50, 300, 30);//размеры текстового поля
                    JLabel label = new JLabel("Имя файла:");//создание текстового поля
                    label.setBounds(10, 50, 400, 30);//размеры текстового поля label
                    // --- Список последних файлов ---
                    JLabel recentLabel = new JLabel("Последние файлы:");
                    recentLabel.setBounds(10, 90, 400, 30);
                    // Picking an entry fills both the folder and the name field of this dialog;
                    // see buildRecentComboForDialog.
                    PrintCombo recentCombo = buildRecentComboForDialog(recent, pathField, nameField);
                    recentCombo.setBounds(170, 90, 300, 30);
                    GradientRoundButton button15 = new GradientRoundButton("Сохранить в файл");//создание кнопки
                    // Ctrl+Enter anywhere in the dialog clicks the save button.
                    AbstractAction ctrlEnterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            button15.doClick();
                        }
                    };
                    button15.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                            "Enter"
                    );
                    button15.getActionMap().put("Enter", ctrlEnterAction);
                    button15.setBounds(240, 140, 220, 30);//установка размеров кнопки
                    button15.setFocusPainted(false);
                    button15.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    button15.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // The target is the folder plus the name, both trimmed; for example,
                            // "/home/u " and " doc.ser" give /home/u/doc.ser. An empty name makes
                            // the File point to the folder itself. A folder cannot be opened for
                            // writing, so the IOException branch reports it.
                            File outFile = new File(pathField.getText().trim(), nameField.getText().trim());
                            // startSaving is always paired with endSaving, both on success and in
                            // the failure branch, so the status never stays in a saving state.
                            modeController.update(DocumentState::startSaving);
                            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(outFile))) {
                                // Writes the whole styled document graph, including image JLabels
                                // and their byte arrays, plus the pane font. A
                                // NotSerializableException for anything in that graph is an
                                // IOException and is handled below.
                                oos.writeObject(new SavedDocument(textAr.getStyledDocument(), textAr.getFont()));
                                // On success the source becomes LOCAL. Its name is the untrimmed
                                // text of the name field, which the title listener shows.
                                modeController.update(s -> s.endSaving()
                                        .setSource(DocumentState.Source.LOCAL)
                                        .setSourceName(nameField.getText()));
                            } catch (IOException ex) {
                                // On failure the dialog stays open so the user can correct the
                                // path. The return skips adding the file to the history and leaves
                                // canClose false.
                                modeController.update(DocumentState::endSaving);
                                modeController.flashError("ошибка сохранения", 4000);
                                JOptionPane.showMessageDialog(frame, "Ошибка сохранения: " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            // Only a successful write reaches this point. The file goes into the
                            // recent list, closing the window stops prompting until the next edit,
                            // and the dialog closes.
                            RecentFiles.add(outFile);
                            canClose[0] = true;
                            saveDialog.dispose();
                        }
                    });
                    // Enter в диалоге и в полях ввода нажимает кнопку
                    AbstractAction enterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) { button15.doClick(); }
                    };
                    javax.swing.JRootPane root = saveDialog.getRootPane();
                    root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doSave");
                    root.getActionMap().put("doSave", enterAction);
                    // Plain Enter is bound both on the root pane and on each text field. A focused
                    // JTextField's own Enter binding is looked up before the root pane's window
                    // binding, so the fields need their own entry to trigger the save.
                    for (JTextField tf : new JTextField[]{pathField, nameField}) {
                        tf.getInputMap(JComponent.WHEN_FOCUSED)
                                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doSave");
                        tf.getActionMap().put("doSave", enterAction);
                    }
                    saveDialog.add(pathLabel);
                    saveDialog.add(pathField);
                    saveDialog.add(browseButton);
                    saveDialog.add(label);
                    saveDialog.add(nameField);
                    saveDialog.add(recentLabel);
                    saveDialog.add(recentCombo);
                    saveDialog.add(button15);


                    // Modal: blocks until a successful save disposes the dialog or the user closes
                    // it.
                    saveDialog.setVisible(true);


                }
            });
            // Opens the local open dialog; Ctrl+G also reaches it through doClick. Reading goes
            // through checkDocumentClass and replaces the pane's document.
            GradientRoundButton button12 = new GradientRoundButton("Добавить файл");//Добавить файл
            button12.setBounds(515, 55, 180, 30);//установка размеров кнопки
            button12.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    EscCloseDialog openDialog = new EscCloseDialog(frame, "Добавление:", true);//создание окна
                    openDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
                    openDialog.setMinimumSize(new Dimension(500, 280));
                    openDialog.setMaximumSize(new Dimension(500, 280));
                    openDialog.setLocationRelativeTo(frame);
                    openDialog.setLayout(null);
                    openDialog.setResizable(false);
                    // Подставляем начальные значения из истории (или заглушки)
                    List<File> recent = RecentFiles.load();
                    // Here both the folder and the name start from the most recent file. With no
                    // history, they start from the desktop path and from text2 with ".txt" changed
                    // to ".ser".
                    String initialDir, initialName;
                    if (!recent.isEmpty()) {
                        File last = recent.get(0);
                        initialDir = last.getParent() != null ? last.getParent() : new File(getDesktopPath()).getAbsolutePath();
                        initialName = last.getName();
                    } else {
                        initialDir = new File(getDesktopPath()).getAbsolutePath();
                        initialName = text2.getText().replace(".txt", ".ser");
                    }
                    JTextField  pathField = new JTextField(initialDir);//создание текстового поля
                    pathField.setBounds(120, 10, 300, 30); //размеры текстового поля
                    JLabel pathLabel = new JLabel("Путь к файлу:");//создание текстового поля
                    pathLabel.setBounds(10, 10, 400, 30);//размеры текстового поля label
                    AbstractDocument doc = (AbstractDocument) pathField.getDocument();//убираем лишние пробелы
                    doc.setDocumentFilter(new NoTrailingSpaceFilter());
                    JButton browseButton = new JButton("");
                    browseButton.setBounds(420, 7, 30, 30); // рядом с полем пути
                    browseButton.setToolTipText("Выбрать файл");
                    browseButton.setFocusPainted(false);
                    browseButton.setOpaque(false);
                    browseButton.setContentAreaFilled(false);
                    browseButton.setBorderPainted(false);
                    browseButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    ImageIcon folderIcon = loadIconFromResource("/icons/folder.png", 20, 20);
                    if (folderIcon != null) {
                        browseButton.setIcon(folderIcon);
                    } else {
                        browseButton.setText("…"); // запасной вариант, если иконки нет
                    }
                    JTextField nameField = new JTextField(initialName);//создание текстового поля
                    nameField.setBounds(120, 50, 300, 30);//размеры текстового поля
                    JLabel label = new JLabel("Имя файла:");//создание текстового поля
                    label.setBounds(10, 50, 400, 30);//размеры текстового поля label
                    // --- Список последних файлов ---
                    JLabel recentLabel = new JLabel("Последние файлы:");
                    recentLabel.setBounds(10, 90, 400, 30);
                    PrintCombo recentCombo = buildRecentComboForDialog(recent, pathField, nameField);
                    recentCombo.setBounds(170, 90, 300, 30);
                    // A load-mode native dialog fills all three fields. The file name, with ".txt"
                    // replaced by ".ser", goes to text2 and the name field; its directory goes to
                    // the path field. For example, picking notes.txt offers notes.ser, and that
                    // file must exist for the open to succeed.
                    browseButton.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            FileDialog dialog = new FileDialog(openDialog, "Выберите файл", FileDialog.LOAD);
                            dialog.setFile(text2.getText().replace(".txt", ".ser")); // подставить имя файла
                            dialog.setVisible(true);
                            String directory = dialog.getDirectory();
                            String file = dialog.getFile();
                            if (file != null) {
                                // ПРИ ПОИСКЕ СЮДА БОЛЬШЕ ЕНТЕР НЕ ДЖАТЬ!!! иначе выкидывает папку, вы выбрали файл а ентер выкидывает папку.
                                text2.setText(file.replace(".txt", ".ser"));//вставляем текст в текстовое поле Label
                                nameField.setText(text2.getText().replace(".txt", ".ser"));
                                pathField.setText(directory);
                            } else {
                                System.out.println("Выбор отменён");
                            }
                        }
                    });
                    GradientRoundButton button15 = new GradientRoundButton("Добавить файл");//создание кнопки
                    AbstractAction ctrlEnterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            button15.doClick();
                        }
                    };
                    button15.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                            "Enter"
                    );
                    button15.getActionMap().put("Enter", ctrlEnterAction);
                    button15.setBounds(310, 140, 180, 30);//установка размеров кнопки
                    button15.setFocusPainted(false);
                    button15.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    button15.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            String dir  = pathField.getText().trim();
                            String name = nameField.getText().trim();
                            File f = new File(dir, name);
                            System.out.println("Открываю файл: " + f.getAbsolutePath());
                            System.out.println("exists = " + f.exists());
                            // The existence check runs before the dialog is disposed, so a wrong
                            // name can be corrected without reopening it.
                            if (!f.exists()) {
                                modeController.flashError("файл не найден", 4000);
                                JOptionPane.showMessageDialog(openDialog,
                                        "Файл не найден:\n" + f.getAbsolutePath(),
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            // From here on the dialog is gone, but read errors are still reported
                            // with it as parent.
                            openDialog.dispose();
                            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
                                // The filter must be installed before the first readObject. Every
                                // class met while reading is checked by checkDocumentClass, and a
                                // rejected class ends the read with an InvalidClassException.
                                ois.setObjectInputFilter(TextPad_PREM::checkDocumentClass);
                                SavedDocument saved = (SavedDocument) ois.readObject();
                                // setDocument swaps in the loaded document, so the stats and undo
                                // listeners are registered on it again. The listeners added at
                                // startup stay on the old document.
                                textAr.setDocument(saved.document);
                                saved.document.addDocumentListener(statsListener);
                                saved.document.addUndoableEditListener(undoListener);
                                // The refresh ignores its event, so passing null recounts the
                                // loaded text. It also clears canClose and queues markDirty.
                                statsListener.changedUpdate(null);
                                // The saved font is applied both before and after the icons are
                                // rebuilt, so the pane ends with the stored font. A null font
                                // keeps the current one.
                                if (saved.font != null) textAr.setFont(saved.font);
                                // Deserialized JLabels get their icons rebuilt from the PNG bytes
                                // kept under IMG_BYTES.
                                restoreImagesRecursive(
                                        textAr.getStyledDocument(),
                                        textAr.getStyledDocument().getDefaultRootElement(),
                                        textAr
                                );
                                if (saved.font != null) textAr.setFont(saved.font);
                                prompt.dispose();
                                // markSaved is queued with invokeLater so it runs after the
                                // recount task queued above. That task's markDirty would otherwise
                                // leave the freshly opened file marked unsaved.
                                SwingUtilities.invokeLater(() -> modeController.update(s -> s.setSource(DocumentState.Source.LOCAL)
                                        .setSourceName(name)
                                        .markSaved()));
                                RecentFiles.add(f);
                            } catch (Exception ex) {
                                // Any failure lands here, including a class rejected by the
                                // filter, a file that is not a SavedDocument (ClassCastException)
                                // or a corrupt stream. The return keeps text2 as it was.
                                modeController.flashError("ошибка чтения", 4000);
                                JOptionPane.showMessageDialog(openDialog,
                                        "Ошибка чтения файла: " + ex.getMessage(),
                                        "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            // text2 takes the opened name only after a successful read.
                            text2.setText(nameField.getText());
                        }
                    });
                    // Enter в диалоге и в полях ввода нажимает кнопку
                    AbstractAction enterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) { button15.doClick(); }
                    };
                    javax.swing.JRootPane root = openDialog.getRootPane();
                    root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doSave");
                    root.getActionMap().put("doSave", enterAction);
                    for (JTextField tf : new JTextField[]{pathField, nameField}) {
                        tf.getInputMap(JComponent.WHEN_FOCUSED)
                                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doSave");
                        tf.getActionMap().put("doSave", enterAction);
                    }
                    openDialog.add(pathLabel);
                    openDialog.add(pathField);
                    openDialog.add(browseButton);
                    openDialog.add(label);
                    openDialog.add(nameField);
                    openDialog.add(recentLabel);
                    openDialog.add(recentCombo);
                    openDialog.add(button15);

                    openDialog.setVisible(true);


                }
            });
            // Toolbar captions. Their bounds, including the negative y, do not apply once they sit
            // in flow-managed panels.
            JLabel text3 = new JLabel("Цвета:");//создание текстового поля
            Font font3 = loadFontOrFallback("/fonts/LiberationSerif-Bold.ttf", Font.BOLD, 24f, "Serif");
            text3.setFont(font3);
            text3.setBounds(220, -35, 500, 100);
            JLabel text4 = new JLabel("Шрифты:");//создание текстового поля
            Font font4 = loadFontOrFallback("/fonts/LiberationSerif-Bold.ttf", Font.BOLD, 24f, "Serif");
            text4.setFont(font4);
            text4.setBounds(1334, -35, 500, 100);
            // With a selection, setParagraphAttributes over that range centres every paragraph the
            // range touches; without one, only the caret's paragraph is centred. replace=false
            // merges the alignment into the existing paragraph attributes, so indents set by image
            // insertion survive.
            GradientRoundButton centerButton = new GradientRoundButton("◀▶");//создание кнопки
            centerButton.setBounds(1370, 65, 55, 30);//установка размеров кнопки
            centerButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int start = textAr.getSelectionStart();
                    int end = textAr.getSelectionEnd();

                    if (start != end) { // есть выделение — применяем к выделенным абзацам
                        StyledDocument doc = textAr.getStyledDocument();
                        SimpleAttributeSet centerAlign = new SimpleAttributeSet();
                        StyleConstants.setAlignment(centerAlign, StyleConstants.ALIGN_CENTER);
                        doc.setParagraphAttributes(start, end - start, centerAlign, false);
                    } else {
                        Element paragraph = getCurrentParagraph(textAr);
                        if (paragraph != null) {
                            SimpleAttributeSet centerAlign = new SimpleAttributeSet();
                            StyleConstants.setAlignment(centerAlign, StyleConstants.ALIGN_CENTER);
                            int paraStart = paragraph.getStartOffset();
                            int paraEnd = paragraph.getEndOffset();
                            textAr.getStyledDocument().setParagraphAttributes(paraStart, paraEnd - paraStart, centerAlign, false);
                        }
                    }
                }

                // The root element's children are the paragraphs, and getElementIndex maps an
                // offset to the paragraph that holds it. For "ab\ncd" with the caret at 4 it
                // returns index 1. That paragraph's offsets run from 3 to 6, because the last
                // paragraph includes the document's implied end mark.
                private Element getCurrentParagraph(JTextPane textPane) {
                    StyledDocument doc = textPane.getStyledDocument();
                    int caretPos = textPane.getCaretPosition();
                    Element root = doc.getDefaultRootElement();
                    int paragraphIndex = root.getElementIndex(caretPos);
                    return root.getElement(paragraphIndex);
                }
            });
            // Same selection-or-caret-paragraph rule as centring, with right alignment. Any
            // exception from the document calls is swallowed.
            GradientRoundButton rightButton = new GradientRoundButton("☳");//создание кнопки
            rightButton.setBounds(1425, 65, 55, 30);//установка размеров кнопки
            rightButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StyledDocument doc = textAr.getStyledDocument();
                    SimpleAttributeSet rightAlign = new SimpleAttributeSet();
                    StyleConstants.setAlignment(rightAlign, StyleConstants.ALIGN_RIGHT);

                    try {
                        int start = textAr.getSelectionStart();
                        int end = textAr.getSelectionEnd();

                        if (start != end) { // есть выделение — применяем к выделенным абзацам (каждый абзац в выделении)
                            doc.setParagraphAttributes(start, end - start, rightAlign, false);
                        } else { // нет выделения — применяем к тому абзацу, где ставится курсор
                            int caretPos = textAr.getCaretPosition();
                            Element root = doc.getDefaultRootElement();
                            int paragraphIndex = root.getElementIndex(caretPos);
                            Element paragraph = root.getElement(paragraphIndex);
                            int paraStart = paragraph.getStartOffset();
                            int paraEnd = paragraph.getEndOffset();
                            doc.setParagraphAttributes(paraStart, paraEnd - paraStart, rightAlign, false);
                        }
                    } catch (Exception ignored) {
                    }
                }

            });
            // Same selection-or-caret-paragraph rule, with left alignment and merged paragraph
            // attributes.
            GradientRoundButton leftButton = new GradientRoundButton("☰");//создание кнопки
            leftButton.setBounds(1480, 65, 55, 30);//установка размеров кнопки
            leftButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StyledDocument doc = textAr.getStyledDocument();
                    SimpleAttributeSet leftAlign = new SimpleAttributeSet();
                    StyleConstants.setAlignment(leftAlign, StyleConstants.ALIGN_LEFT);

                    int start = textAr.getSelectionStart();
                    int end = textAr.getSelectionEnd();

                    if (start != end) { // есть выделение — применяем к выделенным абзацам
                        doc.setParagraphAttributes(start, end - start, leftAlign, false);
                    } else { // нет выделения — применяем к тому абзацу, где ставится курсор
                        int caretPos = textAr.getCaretPosition();
                        Element root = doc.getDefaultRootElement();
                        int paragraphIndex = root.getElementIndex(caretPos);
                        Element paragraph = root.getElement(paragraphIndex);
                        int paraStart = paragraph.getStartOffset();
                        int paraEnd = paragraph.getEndOffset();
                        doc.setParagraphAttributes(paraStart, paraEnd - paraStart, leftAlign, false);
                    }
                }
            });
            // Same selection-or-caret-paragraph rule, with justified alignment.
            GradientRoundButton justifyButton = new GradientRoundButton("⬍");//создание кнопки
            justifyButton.setBounds(1535, 65, 55, 30);//установка размеров кнопки
            justifyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    StyledDocument doc = textAr.getStyledDocument();
                    SimpleAttributeSet justifyAlign = new SimpleAttributeSet();
                    StyleConstants.setAlignment(justifyAlign, StyleConstants.ALIGN_JUSTIFIED);

                    int start = textAr.getSelectionStart();
                    int end = textAr.getSelectionEnd();

                    if (start != end) { // есть выделение — применяем к выделенным абзацам
                        doc.setParagraphAttributes(start, end - start, justifyAlign, false);
                    } else { // нет выделения — применяем к тому абзацу, где ставится курсор
                        int caretPos = textAr.getCaretPosition();
                        Element root = doc.getDefaultRootElement();
                        int paragraphIndex = root.getElementIndex(caretPos);
                        Element paragraph = root.getElement(paragraphIndex);
                        int paraStart = paragraph.getStartOffset();
                        int paraEnd = paragraph.getEndOffset();
                        doc.setParagraphAttributes(paraStart, paraEnd - paraStart, justifyAlign, false);
                    }
                }
            });
            // Shortcuts are registered on the buttons with WHEN_IN_FOCUSED_WINDOW, so Ctrl+R,
            // Ctrl+L, Ctrl+E and Ctrl+J work wherever focus is in the frame. doClick runs the same
            // listener as a mouse click.
            AbstractAction ctrlRAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    rightButton.doClick();
                }
            };
            rightButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
                    "ctrlR"
            );
            rightButton.getActionMap().put("ctrlR", ctrlRAction);
            AbstractAction ctrlLAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    leftButton.doClick();
                }
            };
            leftButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK),
                    "ctrlL"
            );
            leftButton.getActionMap().put("ctrlL", ctrlLAction);
            AbstractAction ctrlEAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    centerButton.doClick();
                }
            };
            centerButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK),
                    "ctrlE"
            );
            centerButton.getActionMap().put("ctrlE", ctrlEAction);
            AbstractAction ctrlJAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    justifyButton.doClick();
                }
            };
            justifyButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK),
                    "ctrlJ"
            );
            justifyButton.getActionMap().put("ctrlJ", ctrlJAction);
            // Ctrl+S and Ctrl+G open the save and open dialogs, because they click those buttons.
            AbstractAction ctrlSAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    button1.doClick();
                }
            };
            button1.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK),
                    "ctrlS"
            );
            button1.getActionMap().put("ctrlS", ctrlSAction);
            AbstractAction ctrlGAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    button12.doClick();
                }
            };
            button12.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK),
                    "ctrlG"
            );
            button12.getActionMap().put("ctrlG", ctrlGAction);
            // Only a starting value; the resize listener replaces it.
            scrollPane.setPreferredSize(new Dimension(500, 300));      // предпочтительный размер

            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // If the last change was saved locally, the app exits at once. Otherwise,
                    // blank or whitespace-only text also exits without asking. Any other text
                    // brings up a prompt. Yes opens the save dialog and leaves the window open, so
                    // a second close after a successful save exits; No exits. Closing the prompt
                    // returns CLOSED_OPTION, which matches neither case, so nothing happens.
                    if (canClose[0]) {
                        System.exit(0);
                        closeQuietly(activeSftp, activeSession);
                        return;
                    }
                    String text = textAr.getText();
                    boolean empty = text == null || text.trim().isEmpty();
                    if (empty) {
                        System.exit(0);
                        return;
                    }
                    int choice = JOptionPane.showConfirmDialog(
                            frame,
                            "Вы хотите сохранить документ?",   // message
                            "Вы не сохранили документ!",       // title
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE
                    );
                    switch (choice) {
                        case JOptionPane.YES_OPTION -> button1.doClick();
                        case JOptionPane.NO_OPTION -> System.exit(0);
                        default -> { }
                    }
                }
            });
            // The print dialog is modal. The status flash runs only when the dialog reports that
            // printing happened.
            GradientRoundButton printButton = new GradientRoundButton("Печать");//создание кнопки
            printButton.setBounds(1100, 55, 180, 30);//установка размеров кнопки
            printButton.setToolTipText("Открыть диалог печати");
            printButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    PrintDialogRu dlg = new PrintDialogRu(frame, textAr);
                    dlg.setVisible(true);
                    if (dlg.isPrinted()) {
                        modeController.flashPrinting(2500); // короткая вспышка индикатора печати
                    }
                }
            });

            printButton.setFocusPainted(false);
            printButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Ctrl+P anywhere in the frame clicks the print button.
            AbstractAction printAction = new AbstractAction() {
                @Override public void actionPerformed(ActionEvent e) { printButton.doClick(); }
            };
            printButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                    KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "ctrlP");
            printButton.getActionMap().put("ctrlP", printAction);
            // Hidden until a remote open or create succeeds. It is hidden again whenever the
            // connection is found to be gone or an attempt fails.
            GradientRoundButton btnSaveToServer = new GradientRoundButton("Сохранить на сервер");
            btnSaveToServer.setBounds(1100, 100, 180, 30);
            btnSaveToServer.setVisible(false);
            btnSaveToServer.setFocusPainted(false);
            btnSaveToServer.setCursor(new Cursor(Cursor.HAND_CURSOR));
            btnSaveToServer.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A null or dropped channel is reported and the button is hidden, so the user
                    // has to reconnect through the remote dialog.
                    if (activeSftp == null || !activeSftp.isConnected()) {
                        modeController.flashError("нет соединения", 4000);
                        JOptionPane.showMessageDialog(frame, "Нет активного подключения. Подключитесь заново.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        btnSaveToServer.setVisible(false);
                        return;
                    }

                    // Диалог: подтверждение или изменение пути
                    EscCloseDialog dialog = new EscCloseDialog(frame, "Сохранение на сервер", true);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.setSize(400, 200);
                    dialog.setLocationRelativeTo(frame);
                    dialog.setLayout(null);
                    dialog.setResizable(false);

                    JLabel lblPath = new JLabel("Путь к файлу на сервере:");
                    lblPath.setBounds(10, 10, 250, 25);
                    // Prefilled with the current remote path. The user may enter another path to
                    // save elsewhere on the same server.
                    JTextField txtPath = new JTextField(activeRemotePath);
                    txtPath.setBounds(10, 35, 360, 30);

                    GradientRoundButton btnConfirm = new GradientRoundButton("Сохранить");
                    AbstractAction ctrlEnterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            btnConfirm.doClick();
                        }
                    };
                    btnConfirm.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                            "Enter"
                    );
                    btnConfirm.getActionMap().put("Enter", ctrlEnterAction);
                    // Ctrl+Enter anywhere in this dialog clicks Save, through the window-wide
                    // binding above.
                    btnConfirm.setBounds(100, 80, 180, 30);

                    btnConfirm.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            String newPath = txtPath.getText().trim();
                            // An empty path is refused before any state change or network call.
                            if (newPath.isEmpty()) {
                                JOptionPane.showMessageDialog(dialog, "Путь не может быть пустым.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            modeController.update(DocumentState::startSaving);
                            try {
                                // Only the plain text is uploaded, so colours, fonts and alignment
                                // are not kept, and each image becomes the single space it is
                                // anchored to.
                                String content = textAr.getText();
                                writeFileAtomically(activeSftp, newPath, content);
                                // After a successful write, the new path becomes the active one,
                                // so the next save and the title use it.
                                activeRemotePath = newPath;
                                modeController.update(s -> s.endSaving()
                                        .setSource(DocumentState.Source.SFTP)
                                        .setSourceName(newPath));
                                JOptionPane.showMessageDialog(dialog, "Файл успешно сохранён:\n" + newPath, "Готово", JOptionPane.INFORMATION_MESSAGE);
                                dialog.dispose();
                            } catch (SftpException ex) {
                                modeController.update(DocumentState::endSaving);
                                // A message containing the word that writeFileAtomically uses for
                                // a directory target is replaced by a hint to enter a full file
                                // path. Other server messages are shown as they are.
                                String msg = ex.getMessage();
                                if (msg != null && msg.contains("каталог")) {
                                    msg = "Указанный путь является папкой. Введите полный путь к файлу (например, /home/user/test.txt).";
                                }
                                modeController.flashError("ошибка сохранения", 4000);
                                JOptionPane.showMessageDialog(dialog, "Ошибка сохранения: " + msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception ex) {
                                // Any exception other than SftpException, such as a runtime error
                                // from the channel, gets a generic message. The saving state is
                                // ended either way.
                                modeController.update(DocumentState::endSaving);
                                modeController.flashError("ошибка", 4000);
                                JOptionPane.showMessageDialog(dialog, "Ошибка: " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    });

                    dialog.add(lblPath);
                    dialog.add(txtPath);
                    dialog.add(btnConfirm);
                    dialog.setVisible(true);
                }
            });
            // Opens the remote dialog with two tabs: one opens an existing file and the other
            // creates an empty one. Both connect with their own host, user and password fields
            // and, on success, take over the shared connection fields.
            GradientRoundButton btn1 = new GradientRoundButton("Удалённое подключение");//создание кнопки Удалённое подключение
            btn1.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    EscCloseDialog dialog = new EscCloseDialog(frame, "Удалённое подключение", true);
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    dialog.setSize(560, 360);
                    dialog.setLocationRelativeTo(frame);
                    dialog.setResizable(false);
                    dialog.setLayout(new BorderLayout());

                    // Загружаем сохранённые данные
                    Properties settings = loadSftpSettings();

                    // ── ВКЛАДКА 1: Открыть существующий файл ──────────────────────────
                    JPanel openPanel = new JPanel(null);
                    openPanel.setBackground(new Color(0xF8FAFC));

                    // Host, user and path start from the stored settings. The password field
                    // always starts empty because the password is never stored.
                    JTextField openHost = new JTextField(settings.getProperty("sftp.host", ""));
                    TextPrompt pHost = new TextPrompt("IP адрес", openHost);
                    openHost.setBounds(10, 15, 250, 30);

                    JTextField openUser = new JTextField(settings.getProperty("sftp.user", ""));
                    TextPrompt pUser = new TextPrompt("Имя пользователя", openUser);
                    openUser.setBounds(10, 55, 250, 30);

                    JPasswordField openPass = new JPasswordField();
                    TextPrompt pPass = new TextPrompt("Пароль для входа", openPass);
                    openPass.setBounds(10, 95, 250, 30);

                    JTextField openPath = new JTextField(settings.getProperty("sftp.path", ""));
                    TextPrompt pPath = new TextPrompt("Полный путь и имя файла", openPath);
                    openPath.setBounds(270, 15, 260, 30);

                    JLabel openHint = new JLabel("<html><small style='color:#607D8B'>Например: /home/user/doc.txt</small></html>");
                    openHint.setBounds(270, 48, 260, 20);

                    // Ctrl+Enter anywhere in the remote dialog clicks the open button, because the
                    // binding is window-wide.
                    GradientRoundButton openBtn = new GradientRoundButton("Открыть файл");
                    AbstractAction ctrlEnterAction = new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openBtn.doClick();
                        }
                    };
                    openBtn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                            "Enter"
                    );
                    openBtn.getActionMap().put("Enter", ctrlEnterAction);
                    openBtn.setBounds(270, 95, 260, 34);
                    openBtn.setFocusPainted(false);
                    openBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    openBtn.setToolTipText("Подключиться и загрузить файл в редактор");

                    openBtn.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            String host = openHost.getText().trim();
                            String user = openUser.getText().trim();
                            String password = new String(openPass.getPassword());
                            String remoteFile = openPath.getText().trim();

                            // Host, user and path must be non-empty; an empty password is still
                            // sent to the server.
                            if (host.isEmpty() || user.isEmpty() || remoteFile.isEmpty()) {
                                JOptionPane.showMessageDialog(dialog, "Заполните IP, имя пользователя и путь к файлу.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            // Закрываем предыдущее соединение
                            closeQuietly(activeSftp, activeSession);
                            // The previous connection is closed and the shared state cleared
                            // before connecting. After a failed attempt, no remote file is active
                            // and the save button stays hidden.
                            activeSftp = null;
                            activeSession = null;
                            activeRemotePath = null;
                            btnSaveToServer.setVisible(false);

                            ChannelSftp sftp = null;
                            Session session = null;

                            try {
                                // connectSftp returns the channel at index 0 and the session at
                                // index 1.
                                Object[] conn = connectSftp(host, user, password);
                                sftp = (ChannelSftp) conn[0];
                                session = (Session) conn[1];

                                // The file is read before anything is stored in the shared fields.
                                // A read failure therefore leaves them empty, and the catch closes
                                // the new connection.
                                String original = readFileToString(sftp, remoteFile);
                                // setText replaces the whole document content with plain text. The
                                // resulting edit events queue a recount and markDirty.
                                textAr.setText(original);
                                activeSftp = sftp;
                                activeSession = session;
                                activeRemotePath = remoteFile;
                                btnSaveToServer.setVisible(true);
                                // Queued after those tasks so the opened file ends up marked
                                // saved, with a source name made of the host and the path.
                                SwingUtilities.invokeLater(() -> modeController.update(s -> s.setSource(DocumentState.Source.SFTP)
                                        .setSourceName(host + " : " + remoteFile)
                                        .markSaved()));
                                // Remembers host, user and path for the next dialog; the password
                                // argument is not written.
                                saveSftpSettings(host, user, password, remoteFile);
                                dialog.dispose();

                            } catch (JSchException | SftpException | IOException ex) {
                                // Connection, read and stream errors all close this attempt, clear
                                // the shared state and hide the save button before the message is
                                // shown.
                                closeQuietly(sftp, session);
                                closeQuietly(activeSftp, activeSession);
                                activeSftp = null;
                                activeSession = null;
                                activeRemotePath = null;
                                btnSaveToServer.setVisible(false);

                                modeController.flashError("не удалось подключиться", 4000);
                                JOptionPane.showMessageDialog(dialog, "Не удалось подключиться: " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    });

                    openPanel.add(openHost);
                    openPanel.add(openUser);
                    openPanel.add(openPass);
                    openPanel.add(openPath);
                    openPanel.add(openHint);
                    openPanel.add(openBtn);

                    // ── ВКЛАДКА 2: Создать новый файл ─────────────────────────────────
                    JPanel createPanel = new JPanel(null);
                    createPanel.setBackground(new Color(0xF8FAFC));

                    JTextField newHost = new JTextField(settings.getProperty("sftp.host", ""));
                    TextPrompt pHost2 = new TextPrompt("IP адрес", newHost);
                    newHost.setBounds(10, 15, 250, 30);

                    JTextField newUser = new JTextField(settings.getProperty("sftp.user", ""));
                    TextPrompt pUser2 = new TextPrompt("Имя пользователя", newUser);
                    newUser.setBounds(10, 55, 250, 30);

                    JPasswordField newPass = new JPasswordField();
                    TextPrompt pPass2 = new TextPrompt("Пароль для входа", newPass);
                    newPass.setBounds(10, 95, 250, 30);

                    // With no stored path, the create tab offers a sample path.
                    JTextField newPath = new JTextField(
                            settings.getProperty("sftp.path", "").isEmpty()
                                    ? "/home/user/newfile.txt"
                                    : settings.getProperty("sftp.path")
                    );
                    TextPrompt pPath2 = new TextPrompt("Путь и имя нового файла", newPath);
                    newPath.setBounds(270, 15, 260, 30);

                    JLabel newHint = new JLabel("<html><small style='color:#607D8B'>Если файл существует — будет перезаписан.</small></html>");
                    newHint.setBounds(270, 48, 260, 40);

                    GradientRoundButton createBtn = new GradientRoundButton("✨ Создать файл");
                    createBtn.setBounds(270, 95, 260, 34);
                    createBtn.setFocusPainted(false);
                    createBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    createBtn.setToolTipText("Создать пустой файл на сервере и открыть его");

                    createBtn.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            String host = newHost.getText().trim();
                            String user = newUser.getText().trim();
                            String password = new String(newPass.getPassword());
                            String remoteFile = newPath.getText().trim();

                            if (host.isEmpty() || user.isEmpty() || remoteFile.isEmpty()) {
                                JOptionPane.showMessageDialog(dialog, "Заполните IP, имя пользователя и путь к новому файлу.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                return;
                            }

                            ChannelSftp sftp = null;
                            Session session = null;

                            try {
                                Object[] conn = connectSftp(host, user, password);
                                sftp = (ChannelSftp) conn[0];
                                session = (Session) conn[1];

                                // Проверяем существование файла
                                boolean exists;
                                // A successful stat means something exists at the path, a
                                // directory included. Only SSH_FX_NO_SUCH_FILE counts as absent;
                                // any other status error goes to the catch below.
                                try { sftp.stat(remoteFile); exists = true; }
                                catch (SftpException statEx) {
                                    if (statEx.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) exists = false;
                                    else throw statEx;
                                }

                                // An existing path needs confirmation before it is overwritten.
                                // Zero bytes are then uploaded in overwrite mode, which truncates
                                // the existing file.
                                if (exists) {
                                    int overwrite = JOptionPane.showConfirmDialog(
                                            dialog,
                                            "Файл уже существует:\n" + remoteFile + "\n\nПерезаписать его пустым?",
                                            "Файл существует", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
                                    );
                                    // Declining closes only this attempt's connection. The active
                                    // connection, if any, is left as it was.
                                    if (overwrite != JOptionPane.YES_OPTION) {
                                        closeQuietly(sftp, session);
                                        return;
                                    }
                                }

                                // Создаём пустой файл на сервере
                                createEmptyRemoteFile(sftp, remoteFile);

                                // Закрываем старое соединение если было
                                closeQuietly(activeSftp, activeSession);
                                // The old connection is closed only after the new file exists, so
                                // a failed create keeps the previous remote file usable.
                                activeSftp = sftp;
                                activeSession = session;
                                activeRemotePath = remoteFile;
                                // The pane is emptied for the new file. markSaved is queued after
                                // the events this causes, as in the open tab.
                                textAr.setText("");
                                prompt.dispose();
                                btnSaveToServer.setVisible(true);
                                SwingUtilities.invokeLater(() -> modeController.update(s -> s.setSource(DocumentState.Source.SFTP)
                                        .setSourceName(host + " : " + remoteFile + " (новый)")
                                        .markSaved()));
                                saveSftpSettings(host, user, password, remoteFile);
                                dialog.dispose();

                            } catch (JSchException | SftpException ex) {
                                // Closes this attempt. The shared state is cleared only when it
                                // already points at this attempt's channel; otherwise the earlier
                                // connection stays active.
                                closeQuietly(sftp, session);
                                if (activeSftp == sftp) {
                                    closeQuietly(activeSftp, activeSession);
                                    activeSftp = null;
                                    activeSession = null;
                                    activeRemotePath = null;
                                    btnSaveToServer.setVisible(false);
                                }
                                modeController.flashError("не удалось создать файл", 4000);
                                JOptionPane.showMessageDialog(dialog, "Не удалось создать файл: " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    });

                    createPanel.add(newHost);
                    createPanel.add(newUser);
                    createPanel.add(newPass);
                    createPanel.add(newPath);
                    createPanel.add(newHint);
                    createPanel.add(createBtn);

                    // ── Вкладки ───────────────────────────────────────────────────────
                    JTabbedPane tabs = new JTabbedPane();
                    tabs.setFont(new Font("Segoe UI", Font.PLAIN, 12));
                    tabs.addTab("📂 Открыть существующий", openPanel);
                    tabs.addTab("✨ Создать новый", createPanel);
                    // Стилизуем заголовки вкладок
                    tabs.setBackgroundAt(0, new Color(0xE3F2FD));
                    tabs.setBackgroundAt(1, new Color(0xE8F5E9));

                    dialog.add(tabs, BorderLayout.CENTER);
                    dialog.setVisible(true);
                }
            });
            // Italic and underline toggle through applyStyleToSelection. With a selection they act
            // on the selected text; without one, on the attributes used for the next typed text.
            GradientRoundButton italicBtn = new GradientRoundButton("К");//создание кнопки курcив
            italicBtn.setBounds(565, 30, 50, 30);//установка размеров кнопки
            italicBtn.setFont(new Font("Segoe UI", Font.ITALIC, 16));
            italicBtn.addActionListener(e ->
                    applyStyleToSelection(textAr, StyleConstants.CharacterConstants.Italic));
            italicBtn.setFocusPainted(false);
            italicBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
            GradientRoundButton underlineBtn = new GradientRoundButton("Ч");
            underlineBtn.setBounds(620, 30, 50, 30);
            underlineBtn.setFont(new Font("Segoe UI", Font.PLAIN, 16));
            underlineBtn.addActionListener(e ->
                    applyStyleToSelection(textAr, StyleConstants.CharacterConstants.Underline));
            underlineBtn.setFocusPainted(false);
            underlineBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));

            String[] colorNames = {
                    "Чёрный",   // 0
                    "Жёлтый",   // 1
                    "Зелёный",  // 2
                    "Синий",    // 3
                    "Красный"    // 4
            };
            // Colour choices shown in the toolbar combo. Choosing one reaches the colour buttons
            // above and needs a selection to have any effect.
            PrintCombo colors = new PrintCombo(colorNames);
            colors.setToolTipText("Цвета");
            // The selected text, not its index, picks the colour button to click, because this
            // list's order differs from the order of the buttons.
            colors.addActionListener(evn -> {
                String selected = (String) colors.getSelectedItem();
                if ("Чёрный".equals(selected)) {
                    button5.doClick();
                } else if ("Жёлтый".equals(selected)) {
                    button4.doClick();
                } else if ("Зелёный".equals(selected)) {
                    button3.doClick();
                }  else if ("Синий".equals(selected)) {
                    button6.doClick();
                } else if ("Красный".equals(selected)) {
                    button2.doClick();
                }

            });
            String[] fontNames = {
                    "LiberationSerif",   // 0
                    "FreeSerifBold",   // 1
                    "Z003",  // 2
                    "8-бит"// 3
            };
            PrintCombo fonts = new PrintCombo(fontNames);
            fonts.setToolTipText("Шрифты");
            // Maps names to font buttons: LiberationSerif to button9 (font6), FreeSerifBold to
            // button10 (font7), Z003 to button11 (font8), and the fourth name to button8 (font5).
            fonts.addActionListener(evn -> {
                String selected = (String) fonts.getSelectedItem();
                if ("Z003".equals(selected)) {
                    button11.doClick();
                } else if ("LiberationSerif".equals(selected)) {
                    button9.doClick();
                }  else if ("FreeSerifBold".equals(selected)) {
                    button10.doClick();
                } else if ("8-бит".equals(selected)) {
                    button8.doClick();
                }

            });
            // The frame icon is set only when the resource loads; otherwise the platform default
            // stays.
            ImageIcon icon = loadIconFromResource("/icons/TextPad.png", 94, 94);
            if (icon != null) frame.setIconImage(icon.getImage());
            // A vertical stack of the name label, the name field and the save-name button. It sits
            // between the save and open buttons in panel3.
            JPanel panel = new JPanel();//новая панель
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(text2);
            panel.add(Box.createVerticalStrut(10));
            panel.add(textField);
            panel.add(Box.createVerticalStrut(10));
            panel.add(button);
            JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));//новая панель
            panel3.add(button1);
            panel3.add(panel);//вставляем имя файла
            panel3.add(button12);
            // Top toolbar: colour and font combos, then italic, underline and the four alignment
            // buttons, added in that order.
            JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));//новая панель
            panel1.add(colors);
            panel1.add(fonts);
            // Bottom button row: print and About here, with the remote-connection and
            // save-to-server buttons appended further down.
            JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 10));//новая панель
            panel2.add(printButton);
            panel2.add(button13);
            panel1.add(italicBtn);
            panel1.add(underlineBtn);
            panel1.add(leftButton);
            panel1.add(centerButton);
            panel1.add(rightButton);
            panel1.add(justifyButton);
            // --- Нижняя панель: текст, StatusBar и кнопки ---
            JPanel panel5 = new JPanel();
            // A vertical stack of the editor, the status bar and the bottom buttons, with struts
            // adding 10-pixel gaps.
            panel5.setLayout(new BoxLayout(panel5, BoxLayout.Y_AXIS));
            panel5.add(scrollPane);
            panel5.add(Box.createVerticalStrut(10));
            panel5.add(statusBar);
            panel5.add(Box.createVerticalStrut(10));
            panel5.add(panel2);
            panel2.add(btn1);
            panel2.add(btnSaveToServer);
            // On every resize, the editor's preferred size becomes 60% of the frame width and 40%
            // of its height, truncated; for example, a 1600x900 frame gives 960x360. revalidate
            // makes the layout use the new size.
            frame.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    int width = frame.getWidth();
                    int height = frame.getHeight();
                    scrollPane.setPreferredSize(new Dimension((int) (width * 0.6), (int) (height * 0.4)));
                    panel5.revalidate(); // пересчитывает компоновку
                    panel5.repaint();

                }
            });
            {
                // Shared look for the buttons: no focus ring and a hand cursor.
                button.setFocusPainted(false);
                button1.setFocusPainted(false);
                button2.setFocusPainted(false);
                button3.setFocusPainted(false);
                button4.setFocusPainted(false);
                button5.setFocusPainted(false);
                button6.setFocusPainted(false);
                button8.setFocusPainted(false);
                button9.setFocusPainted(false);
                button10.setFocusPainted(false);
                button11.setFocusPainted(false);
                button12.setFocusPainted(false);
                button13.setFocusPainted(false);
                leftButton.setFocusPainted(false);
                centerButton.setFocusPainted(false);
                rightButton.setFocusPainted(false);
                justifyButton.setFocusPainted(false);
                button.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button1.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button2.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button3.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button4.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button5.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button6.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button8.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button9.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button10.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button11.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button12.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button13.setCursor(new Cursor(Cursor.HAND_CURSOR));
                leftButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                centerButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                rightButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
                justifyButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            leftButton.setToolTipText("Выровнять по левому краю");
            centerButton.setToolTipText("Выровнять по центру");
            rightButton.setToolTipText("Выровнять по правому краю");
            justifyButton.setToolTipText("Выровнять по ширине");
            // A symbol font is set on the alignment buttons because their labels are symbol
            // characters.
            leftButton.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 16));
            centerButton.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 16));
            rightButton.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 16));
            justifyButton.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 16));
            // The frame's FlowLayout places these three panels in this order, wrapping to a new
            // row when the width runs out.
            frame.add(panel1);//добавление панели на фрейм
            frame.add(panel3);
            frame.add(panel5);//добавление  текстового поля на фрейм

            // 🎄 Режим «Новый год»
            NewYearMode.apply(frame, textAr, scrollPane, panel3);

            // NewYearMode.apply runs just above, while the frame is still hidden, so its changes
            // are in place when the frame first appears.
            frame.setVisible(true);                                      //видимый фрейм

        });
    }

    // Допустимые классы в файле .ser: платформа (документ, шрифты, компоненты Swing) и классы приложения
    private static ObjectInputFilter.Status checkDocumentClass(ObjectInputFilter.FilterInfo info) {
        // A null class means the call concerns limits rather than a class, so the filter leaves it
        // undecided. Array types are unwrapped to their element type, so byte[][] is judged as
        // byte and allowed as a primitive. Classes under java., javax.swing. and sun.swing. pass,
        // as do classes in this class's own package, such as SavedDocument. For example,
        // java.awt.Font and javax.swing.text.DefaultStyledDocument pass, while a class from any
        // other package is rejected and the read fails.
        Class<?> c = info.serialClass();
        if (c == null) return ObjectInputFilter.Status.UNDECIDED;
        while (c.isArray()) c = c.getComponentType();
        if (c.isPrimitive()) return ObjectInputFilter.Status.ALLOWED;
        String n = c.getName();
        if (n.startsWith("java.") || n.startsWith("javax.swing.") || n.startsWith("sun.swing.")
                || c.getPackageName().equals(TextPad_PREM.class.getPackageName())) {
            return ObjectInputFilter.Status.ALLOWED;
        }
        return ObjectInputFilter.Status.REJECTED;
    }


    // ── Вставка изображения с float/center поведением ───────────────────
    private static void insertImageWithFloat(JTextPane textAr, File imageFile) {
        // Reads the chosen image, lets ImageInsertDialog adjust it, then inserts it at the
        // selection start as a one-character run whose component is a JLabel showing the result.
        // Paragraph indents make text flow beside the image, and a deferred step moves the caret
        // past it and resets the input attributes. Any exception is shown in a message dialog.
        try {
            BufferedImage img = ImageIO.read(imageFile);
            // ImageIO returns null for formats it cannot decode; the insert then stops without a
            // message.
            if (img == null) return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Any format ImageIO can read is re-encoded as PNG, so the dialog and the stored
            // IMG_ORIG_BYTES always hold PNG.
            ImageIO.write(img, "png", bos);
            byte[] pngBytes = bos.toByteArray();

            Window owner = SwingUtilities.getWindowAncestor(textAr);
            // The dialog is modal and receives the PNG bytes. Its result getters are read only
            // after it closes with a confirmation.
            ImageInsertDialog dlg = new ImageInsertDialog(owner, pngBytes);
            dlg.setVisible(true);
            if (!dlg.isConfirmed()) return;

            byte[]                resultPng = dlg.getResultPng();
            int                   w         = dlg.getResultW();
            int                   h         = dlg.getResultH();
            ImageInsertDialog.FloatSide side = dlg.getSide();
            int                   margin    = dlg.getMargin();

            // The label shows the dialog's result image, decoded again from its PNG bytes.
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(resultPng));
            JLabel label = new JLabel(new ImageIcon(bi));
            label.setOpaque(false);
            label.setVerticalAlignment(SwingConstants.TOP);

            StyledDocument   doc       = textAr.getStyledDocument();
            SimpleAttributeSet charAttrs = new SimpleAttributeSet();
            StyleConstants.setComponent(charAttrs, label);
            charAttrs.addAttribute(IMG_BYTES,      resultPng);
            charAttrs.addAttribute(IMG_WIDTH,      w);
            charAttrs.addAttribute(IMG_HEIGHT,     h);
            // IMG_BYTES holds the adjusted PNG shown in the label, and IMG_ORIG_BYTES the PNG of
            // the source before adjustment. IMG_WIDTH and IMG_HEIGHT hold the result size.
            charAttrs.addAttribute(IMG_ORIG_BYTES, pngBytes);

            SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
            // LEFT indents the paragraph by the image width plus the margin and pulls its first
            // line back by the same amount. With w=200 and margin=10, the first line, which holds
            // the image, starts at 0 and later lines start at 210. RIGHT uses right alignment with
            // a right indent, 210 in that example. Any other side only sets left alignment.
            if (side == ImageInsertDialog.FloatSide.LEFT) {
                StyleConstants.setAlignment(paraAttrs, StyleConstants.ALIGN_LEFT);
                StyleConstants.setLeftIndent(paraAttrs,     w + margin);
                StyleConstants.setRightIndent(paraAttrs,    0);
                StyleConstants.setFirstLineIndent(paraAttrs, -(w + margin));
            } else if (side == ImageInsertDialog.FloatSide.RIGHT) {
                StyleConstants.setAlignment(paraAttrs, StyleConstants.ALIGN_RIGHT);
                StyleConstants.setRightIndent(paraAttrs,    w + margin);
                StyleConstants.setLeftIndent(paraAttrs,     0);
                StyleConstants.setFirstLineIndent(paraAttrs, 0);
            } else {
                StyleConstants.setAlignment(paraAttrs, StyleConstants.ALIGN_LEFT);
            }

            // The insert goes at the selection start. A selection is not removed; the space is
            // inserted in front of it.
            int pos = textAr.getSelectionStart();
            // The image is a single space that carries the JLabel as its component. The extra
            // attributes keep the PNG bytes and size in the document, so the icon can be rebuilt
            // later. restoreImagesRecursive reads the same IMG_BYTES key.
            doc.insertString(pos, " ", charAttrs);
            // Applies to the paragraph that now holds the space; replace=false keeps that
            // paragraph's other attributes.
            doc.setParagraphAttributes(pos, 1, paraAttrs, false);

            // Deferred to a later event-thread task. The caret moves past the space, capped at the
            // document length. The input attributes pick up the character attributes at the caret,
            // so the component and image keys are removed from them; typing next to the image then
            // does not create more image runs. They also get the pane font's family, size, bold
            // and italic.
            SwingUtilities.invokeLater(() -> {
                int caret = Math.min(pos + 1, doc.getLength());
                textAr.setCaretPosition(caret);
                textAr.requestFocusInWindow();

                MutableAttributeSet input = textAr.getInputAttributes();
                input.removeAttribute(StyleConstants.ComponentAttribute);
                input.removeAttribute(IMG_BYTES);
                input.removeAttribute(IMG_WIDTH);
                input.removeAttribute(IMG_HEIGHT);
                input.removeAttribute(IMG_ORIG_BYTES);

                Font base = textAr.getFont();
                if (base != null) {
                    StyleConstants.setFontFamily(input, base.getFamily());
                    StyleConstants.setFontSize(input, base.getSize());
                    StyleConstants.setBold(input,   (base.getStyle() & Font.BOLD)   != 0);
                    StyleConstants.setItalic(input, (base.getStyle() & Font.ITALIC) != 0);
                }
            });

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(textAr,
                    "Ошибка вставки: " + ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
    }

    // ── Восстановление skin-иконок изображений после загрузки документа ──
    private static void restoreImagesRecursive(StyledDocument doc, Element el, JTextPane textAr) {
        // Walks the element tree depth-first. Each leaf whose component attribute is a JLabel and
        // whose IMG_BYTES value is a byte array gets a new icon decoded from those bytes. An
        // IOException leaves that label without a new icon, and the walk continues.
        for (int i = 0; i < el.getElementCount(); i++) {
            Element child = el.getElement(i);
            if (child.isLeaf()) {
                AttributeSet attrs = child.getAttributes();
                Object comp  = attrs.getAttribute(StyleConstants.ComponentAttribute);
                Object bytes = attrs.getAttribute(IMG_BYTES);
                if (comp instanceof JLabel && bytes instanceof byte[]) {
                    try {
                        BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) bytes));
                        ((JLabel) comp).setIcon(new ImageIcon(img));
                    } catch (IOException e) {
                        // иконка не восстановлена — не критично
                    }
                }
            }
            // Leaves have no children, so this recursion only descends into branch elements such
            // as paragraphs.
            if (child.getElementCount() > 0) {
                restoreImagesRecursive(doc, child, textAr);
            }
        }
    }

    /** Подключается к SFTP. Возвращает [ChannelSftp, Session]. */
    private static Object[] connectSftp(String host, String user, String password) throws JSchException {
        // Loads ~/.ssh/known_hosts when it exists. With StrictHostKeyChecking=yes, session.connect
        // throws a JSchException for a host that is not listed there or whose key differs, so
        // connecting needs an existing entry.
        JSch jsch = new JSch();
        File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
        if (knownHosts.isFile()) {
            jsch.setKnownHosts(knownHosts.getAbsolutePath());
        }
        // Always port 22, with password authentication.
        Session session = jsch.getSession(user, host, 22);
        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "yes");
        // Sends keep-alives every 30 s; after 3 unanswered ones the session is dropped.
        session.setServerAliveInterval(30000);
        session.setServerAliveCountMax(3);
        // The session and the channel each connect with a 5-second timeout.
        session.connect(5_000);
        ChannelSftp sftp;
        try {
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(5_000);
        } catch (JSchException e) {
            // If the channel cannot be opened, the session is disconnected before the exception
            // propagates, so callers never receive a session without a channel.
            session.disconnect();
            throw e;
        }
        // Callers read the channel at index 0 and the session at index 1.
        return new Object[]{sftp, session};
    }

    /**
     * Проверяет, что путь свободен (файл не существует).
     * Возвращает true, если файл НЕ существует, и false — если уже существует.
     * Бросает SftpException с понятным сообщением, если путь указывает на каталог.
     */
    private static boolean ensureFileDoesNotExist(ChannelSftp sftp, String remotePath) throws SftpException {
        // Returns true when the server reports SSH_FX_NO_SUCH_FILE and false for an existing
        // non-directory path. The directory exception is thrown inside this try, so it reaches the
        // catch with status SSH_FX_FAILURE and is rethrown, like every other status.
        try {
            SftpATTRS attrs = sftp.stat(remotePath);
            if (attrs.isDir()) {
                throw new SftpException(ChannelSftp.SSH_FX_FAILURE,
                        "Путь '" + remotePath + "' является каталогом. Укажите имя файла.");
            }
            return false; // файл существует
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return true; // файл не существует — можно создавать
            }
            throw e; // другая ошибка (права, сеть и т.д.)
        }
    }

    /** Создаёт пустой файл по указанному пути на сервере. */
    private static void createEmptyRemoteFile(ChannelSftp sftp, String remotePath) throws SftpException {
        // Uploads an empty stream in OVERWRITE mode, which creates the file or truncates an
        // existing one. The only checked IOException here comes from the in-memory stream, and it
        // is wrapped in an SftpException so callers handle one exception type.
        try (InputStream empty = new ByteArrayInputStream(new byte[0])) {
            sftp.put(empty, remotePath, ChannelSftp.OVERWRITE);
        } catch (IOException e) {
            throw new SftpException(ChannelSftp.SSH_FX_FAILURE,
                    "Не удалось создать файл: " + e.getMessage(), e);
        }
    }

    /** Скачивает удалённый файл, возвращает содержимое строкой (UTF-8). */
    private static String readFileToString(ChannelSftp sftp, String remotePath) throws SftpException, IOException {
        // String.lines splits on \n, \r and \r\n and drops the terminators, and joining puts back
        // only \n. For example, "a\r\nb\r\n" becomes "a\nb": every line ending becomes \n and the
        // trailing newline is dropped. An empty file gives an empty string.
        try (InputStream is = sftp.get(remotePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

    /**
     * Строит PrintCombo из списка недавних файлов и навешивает на него listener,
     * который заполняет dirField и nameField при выборе элемента.
     */
    private static PrintCombo buildRecentComboForDialog(List<File> recentList, JTextField dirField, JTextField nameField) {
        // Display names are file names only, cut to 32 characters. A longer name keeps its first
        // 29 characters plus three dots, so a 40-character name shows as 32. Item i stands for
        // recentList entry i, so the listener finds the file by index rather than by the shortened
        // text. With no history, a single placeholder starting with a dash is shown.
        String[] names;
        if (recentList != null && !recentList.isEmpty()) {
            names = new String[recentList.size()];
            for (int i = 0; i < recentList.size(); i++) {
                File f = recentList.get(i);
                String n = f.getName();
                if (n.length() > 32) n = n.substring(0, 29) + "...";
                names[i] = n;
            }
        } else {
            names = new String[]{"— нет недавних файлов —"};
        }

        PrintCombo combo = new PrintCombo(names);
        combo.setToolTipText("Последние файлы — выберите, чтобы подставить путь и имя");
        combo.setPreferredSize(new Dimension(280, 30));

        combo.addActionListener(e -> {
            String sel = (String) combo.getSelectedItem();
            // Ignores an empty selection and the placeholder item.
            if (sel == null || sel.startsWith("—")) return;
            int idx = combo.getSelectedIndex();
            if (recentList != null && idx >= 0 && idx < recentList.size()) {
                File f = recentList.get(idx);
                // A file without a parent leaves the folder field unchanged; the name field is
                // always replaced.
                if (f.getParent() != null) dirField.setText(f.getParent());
                nameField.setText(f.getName());
            }
        });
        return combo;
    }

    /**
     * Writes the content as UTF-8 to remotePath plus ".tmp", then renames it onto remotePath; for
     * example, /home/u/doc.txt is first written as /home/u/doc.txt.tmp. A null content uploads an
     * empty file. The stat check rejects a directory target, lets a non-existent target through
     * and rethrows any other error, so nothing is uploaded in those cases.
     */
    private static void writeFileAtomically(ChannelSftp sftp, String remotePath, String content) throws SftpException {
    	
    	if (content == null) content = "";
        
        // Проверка: путь не должен быть каталогом
        try {
            SftpATTRS attrs = sftp.stat(remotePath);
            if (attrs.isDir()) {
                throw new SftpException(
                    ChannelSftp.SSH_FX_FAILURE,
                    "Путь '" + remotePath + "' является каталогом. Укажите имя файла."
                );
            }
        } catch (SftpException e) {
            // Файл может не существовать — это нормально, продолжаем
            if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                throw e; // другие ошибки (например, нет прав) пробрасываем
            }
        }
        
        // An existing file with the temporary name is overwritten.
        String tmpPath = remotePath + ".tmp";
        // Записываем во временный файл
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        try (InputStream is = new ByteArrayInputStream(bytes)) {
            sftp.put(is, tmpPath, ChannelSftp.OVERWRITE);
        } catch (IOException e) {
            throw new SftpException(ChannelSftp.SSH_FX_FAILURE, "Ошибка подготовки данных", e);
        }

        // Пытаемся переименовать временный файл в основной
        try {
            // If the rename fails, as it can when the server will not replace an existing target,
            // the target is removed and the rename is retried. Between those two calls the target
            // path does not exist. If the second rename fails, the exception propagates and the
            // data remains in the temporary file.
            sftp.rename(tmpPath, remotePath);
        } catch (SftpException e) {
            // Fallback: удаляем старый файл (если существует) и повторяем переименование
            try {
                sftp.rm(remotePath);
            } catch (SftpException ignored) {
                // Файла могло не быть – это нормально
            }
            sftp.rename(tmpPath, remotePath);
        }
    }

    // вызов: try { ... } finally { closeQuietly(sftp, session); }
    private static void closeQuietly(ChannelSftp sftp, Session session) {
        // Disconnects the channel, then the session, each only when it is not null and still
        // connected. Each call has its own try, so a failure on the channel does not skip the
        // session. Exceptions are discarded.
        try { if (sftp != null && sftp.isConnected()) sftp.disconnect(); } catch (Exception ignored) {}
        try { if (session != null && session.isConnected()) session.disconnect(); } catch (Exception ignored) {}
    }
    
    /**
     * Tries five places in order and returns the first that exists. The order is: the XDG desktop
     * entry; the file-system view's default directory when it differs from the home folder; a home
     * subfolder with the Russian desktop name; a home subfolder named Desktop; and finally
     * user.home itself. Each choice is printed to stdout.
     */
    private static String getDesktopPath() {
        // 1) XDG — путь из ~/.config/user-dirs.dirs
        String xdg = readXdgDesktopDir();
        if (xdg != null) {
            File f = new File(xdg);
            if (f.exists() && f.isDirectory()) {
                System.out.println("getDesktopPath → XDG: " + f.getAbsolutePath());
                return f.getAbsolutePath();
            }
        }

        // 2) FileSystemView — каталог по умолчанию, если он не совпадает с домашним
        String userHome = System.getProperty("user.home");
        try {
            FileSystemView fsv = FileSystemView.getFileSystemView();
            File def = fsv.getDefaultDirectory();
            // The default directory is skipped when it is the home folder itself, so the search
            // moves on to the named desktop folders.
            if (def != null && def.exists() && !def.getAbsolutePath().equals(userHome)) {
                System.out.println("getDesktopPath → getDefaultDirectory(): " + def.getAbsolutePath());
                return def.getAbsolutePath();
            }
        } catch (Exception ignored) {}

        // 3) Основная русская папка — с пробелом
        File ru = new File(userHome, "Рабочий стол");
        if (ru.exists() && ru.isDirectory()) {
            System.out.println("getDesktopPath → ~/Рабочий стол");
            return ru.getAbsolutePath();
        }

        // 4) Стандартная английская папка
        File en = new File(userHome, "Desktop");
        if (en.exists() && en.isDirectory()) {
            System.out.println("getDesktopPath → ~/Desktop");
            return en.getAbsolutePath();
        }

        // 5) Fallback: домашняя папка
        System.out.println("getDesktopPath → fallback: user.home");
        return userHome;
    }

    /** Читает путь рабочего стола из ~/.config/user-dirs.dirs (XDG). */
    private static String readXdgDesktopDir() {
        // Returns the value of the first XDG_DESKTOP_DIR line, with surrounding quotes removed and
        // $HOME replaced by user.home; for example, XDG_DESKTOP_DIR="$HOME/Desktop" with home
        // /home/u gives /home/u/Desktop. Lines starting with # do not match the prefix and are
        // skipped. Returns null when the file does not exist, has no such line or cannot be read;
        // the caller still checks that the folder exists.
        File cfg = new File(System.getProperty("user.home"), ".config/user-dirs.dirs");
        if (!cfg.exists()) return null;
        try (BufferedReader r = new BufferedReader(new FileReader(cfg))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("XDG_DESKTOP_DIR=")) {
                    String val = line.substring("XDG_DESKTOP_DIR=".length()).trim();
                    // Quotes are stripped only when both ends have one and there are at least two
                    // characters, so a lone quote character is returned unchanged.
                    if (val.startsWith("\"") && val.endsWith("\"") && val.length() >= 2)
                        val = val.substring(1, val.length() - 1);
                    // $HOME → домашняя папка
                    val = val.replace("$HOME", System.getProperty("user.home"));
                    return val;
                }
            }
        } catch (IOException ignored) {}
        return null;
    }

    /**
     * Does nothing without a selection. Otherwise it merges a foreground colour into the selected
     * runs and keeps their other attributes. The change is recorded by the undo listener, and the
     * document's change event marks it dirty.
     */
    private static void highlightSelectedText(JTextPane textAr, Color color) { 
    	// получаем позицию начала выделения
    	int start = textAr.getSelectionStart();
	    // получаем позицию конца выделения
	    int end = textAr.getSelectionEnd();
	    // проверяем: был ли выделен хоть один символ
	    if (start == end)
	        return;
	
	    // получаем документ JTextPane
	    StyledDocument doc = textAr.getStyledDocument();
	
	    // создаём новый стиль
	    SimpleAttributeSet attrs = new SimpleAttributeSet();
	    // задаём цвет текста
	    StyleConstants.setForeground(attrs, color);
	
	    // применяем стиль ТОЛЬКО к выделенной области
	    doc.setCharacterAttributes(start, end - start, // длина выделения
	            attrs, // новый стиль (цвет)
	            false // false = дополнить существующий стиль
	    );    	
    }
    
	
	/**
	 * Toggles a boolean character attribute. Without a selection, it flips the value in the input
	 * attributes, which apply to the next typed text, and syncs their font fields. With a
	 * selection, the first selected character decides the direction for all of it. If "ab" is
	 * selected and only a is italic, both become non-italic; if only b is italic, both become
	 * italic. Family, size, bold and italic are then set for the whole selection from the pane
	 * font and that first character.
	 */
	private static void applyStyleToSelection(JTextPane textAr,Object styleKey) {
		
        int start = textAr.getSelectionStart();
        int end   = textAr.getSelectionEnd();


        StyledDocument doc = textAr.getStyledDocument();
        SimpleAttributeSet attrs = new SimpleAttributeSet();

        // =========================
        // ① Нет выделения → input-attributes
        // =========================
        if (start == end) {

            MutableAttributeSet inputAttrs = textAr.getInputAttributes();

            // An absent attribute counts as off, so the first press turns it on.
            boolean current = Boolean.TRUE.equals(inputAttrs.getAttribute(styleKey));
            setBooleanAttr(inputAttrs, styleKey, !current);

            syncFontForInput(textAr, inputAttrs);
            return;
        }

        // =========================
        // ② Есть выделение → точная логика
        // =========================
        Element el = doc.getCharacterElement(start);
        // getCharacterElement returns the run containing start, so only the first selected
        // character is examined.
        AttributeSet cur = el.getAttributes();

        boolean alreadySet = Boolean.TRUE.equals(cur.getAttribute(styleKey));
        boolean newVal = !alreadySet;

        setBooleanAttr(attrs, styleKey, newVal);

        Font baseFont = textAr.getFont();
        if (baseFont != null) {

            // The other bits start from the first selected character, as the toggle direction does.
            int newStyle = (Boolean.TRUE.equals(cur.getAttribute(StyleConstants.Bold)) ? Font.BOLD : 0)
                    | (Boolean.TRUE.equals(cur.getAttribute(StyleConstants.Italic)) ? Font.ITALIC : 0);

            // Only a Bold or Italic key changes the style bits. For Underline, the selection takes
            // the first character's bold and italic unchanged.
            if (styleKey == StyleConstants.CharacterConstants.Bold) {
                newStyle = newVal
                        ? newStyle | Font.BOLD
                        : newStyle & ~Font.BOLD;
            }
            else if (styleKey == StyleConstants.CharacterConstants.Italic) {
                newStyle = newVal
                        ? newStyle | Font.ITALIC
                        : newStyle & ~Font.ITALIC;
            }

            // Family and size across the selection are reset to the pane's base font. Only the
            // toggled bit changes relative to the first character's style.
            StyleConstants.setFontFamily(attrs, baseFont.getFamily());
            StyleConstants.setFontSize(attrs, baseFont.getSize());
            StyleConstants.setBold(attrs, (newStyle & Font.BOLD) != 0);
            StyleConstants.setItalic(attrs, (newStyle & Font.ITALIC) != 0);
        }

        // replace=false merges these attributes into each run in the range instead of replacing
        // the run's other attributes.
        doc.setCharacterAttributes(start, end - start, attrs, false);
	}
	
	/**
	 * Only Bold, Italic and Underline keys are handled. Any other key leaves the set unchanged, so
	 * toggling it has no effect.
	 */
	private static void setBooleanAttr(MutableAttributeSet attrs,Object key,boolean on) {

	    if (key == StyleConstants.CharacterConstants.Bold)
	        StyleConstants.setBold(attrs, on);

	    else if (key == StyleConstants.CharacterConstants.Italic)
	        StyleConstants.setItalic(attrs, on);

	    else if (key == StyleConstants.CharacterConstants.Underline)
	        StyleConstants.setUnderline(attrs, on);
	}

	/**
	 * Copies the pane font's family and size into the input attributes and sets bold and italic
	 * from the input attributes alone, always overwriting the base font's own style bits. For
	 * example, with a bold 20-point pane font and no Bold attribute in the input set, the next
	 * typed text is not bold.
	 */
	private static void syncFontForInput(JTextPane textAr,MutableAttributeSet inputAttrs) {

	    Font baseFont = textAr.getFont();
	    if (baseFont == null) return;

	    int style = baseFont.getStyle();

	    if (Boolean.TRUE.equals(inputAttrs.getAttribute(StyleConstants.Bold)))
	        style |= Font.BOLD;
	    else
	        style &= ~Font.BOLD;

	    if (Boolean.TRUE.equals(inputAttrs.getAttribute(StyleConstants.Italic)))
	        style |= Font.ITALIC;
	    else
	        style &= ~Font.ITALIC;

	    StyleConstants.setFontFamily(inputAttrs, baseFont.getFamily());
	    StyleConstants.setFontSize(inputAttrs, baseFont.getSize());
	    StyleConstants.setBold(inputAttrs, (style & Font.BOLD) != 0);
	    StyleConstants.setItalic(inputAttrs, (style & Font.ITALIC) != 0);
	}

/**
 * Blocks any insert or replace whose resulting full text would end with a space, and drops the
 * whole edit silently. A space in the middle is allowed: inserting one at offset 5 of "/home/u"
 * gives "/home /u", which ends in u. Typing or pasting text that ends in a space at the end of the
 * field is refused.
 */
static class NoTrailingSpaceFilter extends DocumentFilter {

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset,String string, AttributeSet attr) throws BadLocationException {

        // A null insert adds nothing and is ignored.
        if (string == null) return;

        // The result is built from the whole current text with the new string spliced in at
        // offset, so only its last character decides.
        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = current.substring(0, offset) + string+ current.substring(offset);

        // если результат заканчивается на пробел — блокируем
        if (!result.isEmpty() && result.charAt(result.length() - 1) == ' ') {
            return;
        }

        super.insertString(fb, offset, string, attr);
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)throws BadLocationException {

        // A null replacement is treated as empty, making this a pure deletion that is still
        // checked the same way.
        if (text == null) text = "";

        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        // Removes length characters at offset and inserts text there. Replacing 2 characters at
        // offset 3 of "abcdef" with "X " gives "abcX f", which is allowed. The same replacement at
        // offset 4 gives "abcdX ", which is refused.
        String result = current.substring(0, offset) + text + current.substring(offset + length);

        if (!result.isEmpty() && result.charAt(result.length() - 1) == ' ') {
            return;
        }

        super.replace(fb, offset, length, text, attrs);
    }
}

	
	/**
	 * The SFTP settings are kept in a hidden properties file in the user's home folder.
	 */
	private static final String SETTINGS_FILE = Paths.get(System.getProperty("user.home"), ".textpad_sftp.properties").toString();
	
	/**
	 * Returns an empty Properties when the file does not exist or cannot be read, so the callers'
	 * default values apply. A read error is printed to stderr.
	 */
	private static Properties loadSftpSettings() {
	    Properties props = new Properties();
	    File file = new File(SETTINGS_FILE);
	    if (file.exists()) {
	        try (InputStream is = new FileInputStream(file)) {
	            props.load(is);
	        } catch (IOException e) {
	            System.err.println("Не удалось загрузить настройки: " + e.getMessage());
	        }
	    }
	    return props;
	}
	
	/**
	 * Сохраняет хост, пользователя и путь SFTP; пароль в файл не записывается.
	 */
	private static void saveSftpSettings(String host, String user, String password, String path) {
	    // Each save builds a new Properties and overwrites the file, so the file only ever holds
	    // these three keys; the password argument is not stored. Properties.store also writes the
	    // comment and a timestamp line. Write failures are printed and otherwise ignored.
	    Properties props = new Properties();
	    props.setProperty("sftp.host", host);
	    props.setProperty("sftp.user", user);
		props.setProperty("sftp.path", path);
	    
	    try (OutputStream os = new FileOutputStream(SETTINGS_FILE)) {
	        props.store(os, "TextPad SFTP Settings");
	    } catch (IOException e) {
	        System.err.println("Не удалось сохранить настройки: " + e.getMessage());
	    }
	}
}

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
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
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TextPad_PREM {

    // ── Вставка изображения с float/center поведением ───────────────────
    private static void insertImageWithFloat(JTextPane textAr, File imageFile) {
        try {
            BufferedImage img = ImageIO.read(imageFile);
            if (img == null) return;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Any format ImageIO can read is re-encoded as PNG, so the dialog and the stored
            // "imgOrigBytes" always hold PNG.
            ImageIO.write(img, "png", bos);
            byte[] pngBytes = bos.toByteArray();

            Window owner = SwingUtilities.getWindowAncestor(textAr);
            ImageInsertDialog dlg = new ImageInsertDialog(owner, pngBytes);
            dlg.setVisible(true);
            if (!dlg.isConfirmed()) return;

            byte[]                resultPng = dlg.getResultPng();
            int                   w         = dlg.getResultW();
            int                   h         = dlg.getResultH();
            ImageInsertDialog.FloatSide side = dlg.getSide();
            int                   margin    = dlg.getMargin();

            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(resultPng));
            JLabel label = new JLabel(new ImageIcon(bi));
            label.setOpaque(false);
            label.setVerticalAlignment(SwingConstants.TOP);

            StyledDocument   doc       = textAr.getStyledDocument();
            SimpleAttributeSet charAttrs = new SimpleAttributeSet();
            StyleConstants.setComponent(charAttrs, label);
            charAttrs.addAttribute("imgBytes",     resultPng);
            charAttrs.addAttribute("imgWidth",     w);
            charAttrs.addAttribute("imgHeight",    h);
            charAttrs.addAttribute("imgOrigBytes", pngBytes);

            SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
            if (side == ImageInsertDialog.FloatSide.LEFT) {
                StyleConstants.setAlignment(paraAttrs, StyleConstants.ALIGN_LEFT);
                // Floating left uses a hanging indent. With w=200 and margin=10, the left indent
                // is 210 and the first line is pulled back by 210 to 0. The image line starts at
                // the edge, and wrapped lines sit to the right of the image.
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

            int pos = textAr.getSelectionStart();
            // The image is a single space that carries the JLabel as its component. The extra
            // attributes keep the PNG bytes and size in the document, so the icon can be rebuilt
            // later. restoreImagesRecursive reads the same "imgBytes" key.
            doc.insertString(pos, " ", charAttrs);
            // With replace=false, the float settings are merged into the paragraph's existing
            // attributes rather than replacing them.
            doc.setParagraphAttributes(pos, 1, paraAttrs, false);

            // This runs after the insert event has been handled. Otherwise the input attributes
            // would still hold the component, and text typed after the image would be drawn with
            // the JLabel.
            SwingUtilities.invokeLater(() -> {
                // The caret goes just past the inserted space. The value is clamped so it never
                // exceeds the document length.
                int caret = Math.min(pos + 1, doc.getLength());
                textAr.setCaretPosition(caret);
                textAr.requestFocusInWindow();

                MutableAttributeSet input = textAr.getInputAttributes();
                input.removeAttribute(StyleConstants.ComponentAttribute);
                input.removeAttribute("imgBytes");
                input.removeAttribute("imgWidth");
                input.removeAttribute("imgHeight");
                input.removeAttribute("imgOrigBytes");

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
        for (int i = 0; i < el.getElementCount(); i++) {
            Element child = el.getElement(i);
            if (child.isLeaf()) {
                AttributeSet attrs = child.getAttributes();
                Object comp  = attrs.getAttribute(StyleConstants.ComponentAttribute);
                Object bytes = attrs.getAttribute("imgBytes");
                if (comp instanceof JLabel && bytes instanceof byte[]) {
                    try {
                        BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) bytes));
                        ((JLabel) comp).setIcon(new ImageIcon(img));
                    } catch (IOException e) {
                        // иконка не восстановлена — не критично
                    }
                }
            }
            if (child.getElementCount() > 0) {
                restoreImagesRecursive(doc, child, textAr);
            }
        }
    }

    /** Подключается к SFTP. Возвращает [ChannelSftp, Session]. */
    private static Object[] connectSftp(String host, String user, String password) throws JSchException {
        JSch jsch = new JSch();
        File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
        if (knownHosts.isFile()) {
            jsch.setKnownHosts(knownHosts.getAbsolutePath());
        }
        Session session = jsch.getSession(user, host, 22);
        session.setPassword(password);
        // With "yes", a host missing from known_hosts makes connect throw JSchException. If the
        // known_hosts file is absent, no host is known.
        session.setConfig("StrictHostKeyChecking", "yes");
        // A keep-alive is sent every 30 s. After 3 unanswered keep-alives (about 90 s) the session
        // is treated as lost.
        session.setServerAliveInterval(30000);
        session.setServerAliveCountMax(3);
        session.connect(5_000);
        ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
        sftp.connect(5_000);
        // The order is fixed: index 0 is the channel and index 1 is the session, and callers cast
        // by index.
        return new Object[]{sftp, session};
    }

    /**
     * Проверяет, что путь свободен (файл не существует).
     * Возвращает true, если файл НЕ существует, и false — если уже существует.
     * Бросает SftpException с понятным сообщением, если путь указывает на каталог.
     */
    private static boolean ensureFileDoesNotExist(ChannelSftp sftp, String remotePath) throws SftpException {
        try {
            SftpATTRS attrs = sftp.stat(remotePath);
            if (attrs.isDir()) {
                // This exception is thrown inside the try, so the catch below receives it too; its
                // id is SSH_FX_FAILURE, not NO_SUCH_FILE, so it is rethrown unchanged to the
                // caller.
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
        try (InputStream empty = new ByteArrayInputStream(new byte[0])) {
            sftp.put(empty, remotePath, ChannelSftp.OVERWRITE);
        } catch (IOException e) {
            throw new SftpException(ChannelSftp.SSH_FX_FAILURE,
                    "Не удалось создать файл: " + e.getMessage(), e);
        }
    }

    /** Скачивает удалённый файл, возвращает содержимое строкой (UTF-8). */
    private static String readFileToString(ChannelSftp sftp, String remotePath) throws SftpException, IOException {
        try (InputStream is = sftp.get(remotePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            // Splitting by lines and joining with "\n" turns CRLF into LF and drops a final line
            // break.
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

    /**
     * Строит PrintCombo из списка недавних файлов и навешивает на него listener,
     * который заполняет dirField и nameField при выборе элемента.
     */
    private static PrintCombo buildRecentComboForDialog(List<File> recentList, JTextField dirField, JTextField nameField) {
        String[] names;
        if (recentList != null && !recentList.isEmpty()) {
            names = new String[recentList.size()];
            for (int i = 0; i < recentList.size(); i++) {
                File f = recentList.get(i);
                String n = f.getName();
                // Long names are cut to 29 characters plus "...", which is 32 in total, the same
                // as the limit.
                if (n.length() > 32) n = n.substring(0, 29) + "...";
                names[i] = n;
            }
        } else {
            names = new String[]{"— нет недавних файлов —"};
        }

        PrintCombo combo = new PrintCombo(names);
        combo.setToolTipText("Последние файлы — выберите, чтобы подставить путь и имя");
        combo.setPreferredSize(new Dimension(280, 30));

        // final-копии нужны для использования внутри лямбды
        final List<File> list = recentList;
        combo.addActionListener(e -> {
            String sel = (String) combo.getSelectedItem();
            // The placeholder starts with a dash, which is how it is told apart from real entries.
            if (sel == null || sel.startsWith("—")) return;
            // Item order matches recentList, so the selected index also indexes the file list.
            int idx = combo.getSelectedIndex();
            if (list != null && idx >= 0 && idx < list.size()) {
                File f = list.get(idx);
                if (f.getParent() != null) dirField.setText(f.getParent());
                nameField.setText(f.getName());
            }
        });
        return combo;
    }

    private static void writeFileAtomically(ChannelSftp sftp, String remotePath, String content) throws SftpException {
    	
    	if (content == null) content = "";
        
        // Проверка: путь не должен быть каталогом
        try {
            SftpATTRS attrs = sftp.stat(remotePath);
            if (attrs.isDir()) {
                // As in ensureFileDoesNotExist, the catch just below receives this exception and
                // rethrows it, because its id is not SSH_FX_NO_SUCH_FILE.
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
            // The data is first written in full to "<path>.tmp" and then moved over the target, so
            // the target never holds a partial write.
            sftp.rename(tmpPath, remotePath);
        } catch (SftpException e) {
            // Fallback: удаляем старый файл (если существует) и повторяем переименование
            try {
                // SFTP rename can refuse to replace an existing target, so the fallback deletes
                // the target and renames again. If the second rename also fails, the exception
                // propagates and the content stays in the .tmp file.
                sftp.rm(remotePath);
            } catch (SftpException ignored) {
                // Файла могло не быть – это нормально
            }
            sftp.rename(tmpPath, remotePath);
        }
    }

    // вызов: try { ... } finally { closeQuietly(sftp, session); }
    private static void closeQuietly(ChannelSftp sftp, Session session) {
        // The channel is closed before the session it runs on. Exceptions are swallowed so a
        // finally block does not replace the original exception.
        try { if (sftp != null && sftp.isConnected()) sftp.disconnect(); } catch (Exception ignored) {}
        try { if (session != null && session.isConnected()) session.disconnect(); } catch (Exception ignored) {}
    }
    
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
            // The default directory is used only if it differs from the home folder. The home
            // folder itself is the last fallback.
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
        File cfg = new File(System.getProperty("user.home"), ".config/user-dirs.dirs");
        if (!cfg.exists()) return null;
        try (BufferedReader r = new BufferedReader(new FileReader(cfg))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                // Only the first XDG_DESKTOP_DIR line is used.
                if (line.startsWith("XDG_DESKTOP_DIR=")) {
                    String val = line.substring("XDG_DESKTOP_DIR=".length()).trim();
                    // The length check excludes a lone quote, which both starts and ends with '"'.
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

    private static void highlightSelectedText(JTextPane textAr, Color red) { 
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
	    StyleConstants.setForeground(attrs, red);
	
	    // применяем стиль ТОЛЬКО к выделенной области
	    doc.setCharacterAttributes(start, end - start, // длина выделения
	            attrs, // новый стиль (цвет)
	            false // false = дополнить существующий стиль
	    );    	
    }
    
    /**
     * This holds the styled document together with the pane font, so both are saved and restored
     * as one object.
     */
    static class SavedDocument implements Serializable {
				private static final long serialVersionUID = 1L;
				StyledDocument document;
				Font font;
			
				SavedDocument(StyledDocument document, Font font)
				{
					this.document = document;
					this.font = font;
				}
		}	
	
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

            boolean current = Boolean.TRUE.equals(inputAttrs.getAttribute(styleKey));
            setBooleanAttr(inputAttrs, styleKey, !current);

            syncFontForInput(textAr, inputAttrs);
            return;
        }

        // =========================
        // ② Есть выделение → точная логика
        // =========================
        Element el = doc.getCharacterElement(start);
        AttributeSet cur = el.getAttributes();

        // The toggle direction is decided only by the first selected character. If it is bold, the
        // whole selection becomes non-bold, even when the rest was mixed.
        boolean alreadySet = Boolean.TRUE.equals(cur.getAttribute(styleKey));
        boolean newVal = !alreadySet;

        setBooleanAttr(attrs, styleKey, newVal);

        Font baseFont = textAr.getFont();
        if (baseFont != null) {

            int newStyle = baseFont.getStyle();

            // Underline does not change the style bits. The setBooleanAttr call above already
            // applied it.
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
            // toggled bit changes relative to that font's style.
            StyleConstants.setFontFamily(attrs, baseFont.getFamily());
            StyleConstants.setFontSize(attrs, baseFont.getSize());
            StyleConstants.setBold(attrs, (newStyle & Font.BOLD) != 0);
            StyleConstants.setItalic(attrs, (newStyle & Font.ITALIC) != 0);
        }

        doc.setCharacterAttributes(start, end - start, attrs, false);
	}
	
	private static void setBooleanAttr(MutableAttributeSet attrs,Object key,boolean on) {

	    if (key == StyleConstants.CharacterConstants.Bold)
	        StyleConstants.setBold(attrs, on);

	    else if (key == StyleConstants.CharacterConstants.Italic)
	        StyleConstants.setItalic(attrs, on);

	    else if (key == StyleConstants.CharacterConstants.Underline)
	        StyleConstants.setUnderline(attrs, on);
	}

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

static class NoTrailingSpaceFilter extends DocumentFilter {

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset,String string, AttributeSet attr) throws BadLocationException {

        if (string == null) return;

        // The check applies to the whole resulting text, not just the inserted piece. If the text
        // already ends with a space, any insert elsewhere is silently rejected.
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

        // A null replacement is treated as a plain deletion of the given range.
        if (text == null) text = "";

        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = current.substring(0, offset) + text + current.substring(offset + length);

        if (!result.isEmpty() && result.charAt(result.length() - 1) == ' ') {
            return;
        }

        super.replace(fb, offset, length, text, attrs);
    }
}

	
	private static final String SETTINGS_FILE = Paths.get(System.getProperty("user.home"), ".textpad_sftp.properties").toString();
	
	private static Properties loadSftpSettings() {
	    Properties props = new Properties();
	    File file = new File(SETTINGS_FILE);
	    // A missing or unreadable file yields empty Properties, so callers must handle absent
	    // keys.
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
	    Properties props = new Properties();
	    // Properties rejects null values, so host, user and path must be non-null. Each save
	    // overwrites the whole file.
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

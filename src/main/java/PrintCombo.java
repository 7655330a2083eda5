/*
 * A styled combo box that can hold printers, strings or any other objects side by side, with typed
 * helpers that filter the items by runtime type. One shared cell renderer shows print services by
 * name and everything else by toString, painting the selection in its own colors. The single-array
 * constructor, the model constructor and refresh select the system's default print service by
 * scanning the items for an equal entry. The constructor that takes an explicit selection skips
 * that scan.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PrintCombo extends JComboBox<Object> {

    private static final Color PANEL_BG     = new Color(255, 255, 255);
    private static final Color TEXT_COLOR   = new Color(40, 60, 50);
    private static final Color BORDER_CLR   = new Color(0, 163, 95);
    private static final Color SELECT_BG    = new Color(0, 193, 114);
    private static final Font  FONT         = new Font("SansSerif", Font.PLAIN, 13);

    /* ====================== Конструкторы ====================== */

    /** Пустой комбобокс */
    public PrintCombo() {
        super();
        initStyle();
    }

    /** Создать из массива (принтеры / строки / что угодно) */
    public PrintCombo(Object[] items) {
        // A null array is replaced by an empty one, which gives an empty list rather than an
        // exception. With a non-empty array the first item starts out selected, and the
        // default-printer scan may then move the selection.
        super(items != null ? items : new Object[0]);
        initStyle();
        selectDefaultPrinterIfPresent();
    }

    /** Создать из массива + сразу выбрать нужный элемент */
    public PrintCombo(Object[] items, Object selected) {
        super(items != null ? items : new Object[0]);
        initStyle();
        if (selected != null) {
            // The box is not editable, so if selected is not among the items, the current
            // selection stays as it is.
            setSelectedItem(selected);
        }
    }

    /** Создать из произвольной модели */
    public PrintCombo(ComboBoxModel<Object> model) {
        super(model);
        initStyle();
        selectDefaultPrinterIfPresent();
    }

    /** Удобный метод: сразу создать с системными принтерами */
    public static PrintCombo fromSystem() {
        // Passing null for both the flavor and the attributes asks for every installed service.
        // With none installed, the result is an empty array and the box stays empty.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        PrintCombo combo = new PrintCombo(services);
        PrintService def = PrintServiceLookup.lookupDefaultPrintService();
        if (def != null) {
            combo.setSelectedItem(def);
        }
        return combo;
    }

    /* ====================== Визуальный стиль ====================== */

    private void initStyle() {
        setFont(FONT);
        setBackground(PANEL_BG);
        setForeground(TEXT_COLOR);
        setBorder(new LineBorder(BORDER_CLR, 1, true));
        setCursor(new Cursor(Cursor.HAND_CURSOR));

        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {

                // The base call applies the list's default colors, font and focus border, and the
                // lines after it override the text, border and colors. This one renderer instance
                // is returned for every cell, so each of these must be set on every call, or the
                // previous cell's state would carry over.
                super.getListCellRendererComponent(
                        list, value, index, isSelected, cellHasFocus);

                // текст для PrintService и для обычных объектов
                if (value instanceof PrintService) {
                    setText(((PrintService) value).getName());
                } else {
                    setText(value != null ? value.toString() : "");
                }

                setBorder(new EmptyBorder(2, 6, 2, 6));

                if (isSelected) {
                    setBackground(SELECT_BG);
                    setForeground(Color.WHITE);
                } else {
                    setBackground(PANEL_BG);
                    setForeground(TEXT_COLOR);
                }

                return this;
            }
        });
    }

    /* ====================== Вспомогательные методы ====================== */

    /** Выбираем системный принтер по умолчанию, если есть */
    private void selectDefaultPrinterIfPresent() {
        // The first item equal to the default service is selected. If there is no default, or it
        // is not listed, the selection stays unchanged.
        PrintService def = PrintServiceLookup.lookupDefaultPrintService();
        if (def == null) return;

        for (int i = 0; i < getItemCount(); i++) {
            Object o = getItemAt(i);
            if (def.equals(o)) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /* ====================== Публичные удобные методы ====================== */

    /** Текущий выбранный принтер (или null, если не принтер) */
    public PrintService getSelectedService() {
        Object sel = getSelectedItem();
        return sel instanceof PrintService ? (PrintService) sel : null;
    }

    /** Есть ли хотя бы один принтер в списке */
    public boolean hasPrinters() {
        for (int i = 0; i < getItemCount(); i++) {
            // A list that holds only strings returns false even though it is not empty.
            if (getItemAt(i) instanceof PrintService) return true;
        }
        return false;
    }

    /** Получить все PrintService как список */
    public List<PrintService> getPrinters() {
        List<PrintService> out = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            Object o = getItemAt(i);
            if (o instanceof PrintService) {
                out.add((PrintService) o);
            }
        }
        return out;
    }

    /** Добавить системные принтеры в список */
    public void addSystemPrinters() {
        // New printers are appended to whatever is already listed, so calling this twice lists
        // each printer twice. Like removeAllItems, addItem needs a mutable model and throws with a
        // model that is not one.
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService ps : services) {
            addItem(ps);
        }
    }

    /** Полная перезагрузка списка */
    public void refresh() {
        // Clearing first drops strings and every other item too, so afterwards only system
        // printers remain, with the default selected when present.
        removeAllItems();
        addSystemPrinters();
        selectDefaultPrinterIfPresent();
    }

    /**
     * Получить текущую выбранную строку (если в списке строки).
     * Если элемент не строка — вернёт null.
     */
    public String getSelectedString() {
        Object sel = getSelectedItem();
        return sel instanceof String ? (String) sel : null;
    }

    /** Вернуть все строки из комбобокса как список (только те элементы, что String) */
    public List<String> getStrings() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            Object o = getItemAt(i);
            if (o instanceof String) {
                out.add((String) o);
            }
        }
        return out;
    }

    /** Добавить набор строк */
    public void addStrings(String... strings) {
        // A null array and any null elements are skipped silently.
        if (strings == null) return;
        for (String s : strings) {
            if (s != null) addItem(s);
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void clear() {
        removeAllItems();
    }
}

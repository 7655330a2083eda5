/*
 * Lists the status modes a document can be shown in, each with an icon, label, color and priority.
 * matches tests one mode against a DocumentState. Several modes can match at once, and
 * ModeController.resolve keeps the one with the highest priority. For example, a saving document
 * that also carries an error shows ERROR, because 100 beats 90.
 */
import java.awt.Color;

public enum EditorMode {

    ERROR      ("⚠️", "Ошибка",                   new Color(0xF44336), 100),
    SAVING     ("💾", "Сохранение...",            new Color(0x9C27B0),  90),
    UNSAVED    ("🔒", "Есть несохранённые изменения", new Color(0xFFC107), 80),
    PRINTING   ("🖨️", "Отправлено на печать",     new Color(0x607D8B),  70),
    VIEW_ONLY  ("📄", "Только просмотр",          new Color(0x795548),  60),
    SFTP       ("🌐", "Удалённый файл (SFTP)",    new Color(0xFF9800),  50),
    EDITING    ("✏️", "Редактирование",           new Color(0x4CAF50),  40),
    NEW_DOCUMENT("🆕", "Создание нового документа", new Color(0x2196F3), 30);


    public final String icon;
    public final String label;
    /**
     * Built from a 24-bit RGB value, so every color is fully opaque.
     */
    public final Color  color;
    public final int    priority;

    EditorMode(String icon, String label, Color color, int priority) {
        this.icon     = icon;
        this.label    = label;
        this.color    = color;
        this.priority = priority;
    }


    public boolean matches(DocumentState state) {
        switch (this) {
            case ERROR:
                return state.getErrorMessage() != null;

            case SAVING:
                return state.isSaving();

            case UNSAVED:
                return state.isDirty() && !state.isSaving();

            case PRINTING:
                return state.isPrinting();

            case VIEW_ONLY:
                return state.isViewOnly();

            case SFTP:
                // The three source modes require a clean document; once it is dirty, UNSAVED
                // matches instead, whatever the source.
                return state.getSource() == DocumentState.Source.SFTP
                        && !state.isDirty();

            case EDITING:
                return state.getSource() == DocumentState.Source.LOCAL
                        && !state.isDirty();

            case NEW_DOCUMENT:
                return state.getSource() == DocumentState.Source.NEW
                        && !state.isDirty();

            default:
                return false;
        }
    }
}

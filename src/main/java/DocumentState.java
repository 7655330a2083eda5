/*
 * Holds the mutable flags that describe an open document: where it came from, its name, whether it
 * has unsaved edits, whether a save or print is running, whether it is view-only, and any error
 * text. Each mutator returns the same instance so calls can be chained, as in
 * startSaving().setSourceName(...). The object makes no decisions itself; EditorMode.matches reads
 * these flags and ModeController picks the mode shown.
 */
import java.util.Objects;

public final class DocumentState {

    public enum Source { NEW, LOCAL, SFTP }

    private Source source      = Source.NEW;
    /**
     * Never null, because setSourceName maps null to an empty string; detailFor hands this value
     * straight to the status bar.
     */
    private String sourceName  = "";

    private boolean dirty      = false;
    private boolean saving     = false;
    private boolean printing   = false;
    private boolean viewOnly   = false;

    /**
     * Null means no error; ERROR mode matches exactly when this is non-null.
     */
    private String  errorMessage = null;


    public Source  getSource()       { return source; }
    public String  getSourceName()   { return sourceName; }
    public boolean isDirty()         { return dirty; }
    public boolean isSaving()        { return saving; }
    public boolean isPrinting()      { return printing; }
    public boolean isViewOnly()      { return viewOnly; }
    public String  getErrorMessage() { return errorMessage; }


    public DocumentState setSource(Source value) {
        source = Objects.requireNonNull(value, "source");
        return this;
    }

    public DocumentState setSourceName(String name) {
        sourceName = name == null ? "" : name;
        return this;
    }

    public DocumentState markDirty() {
        dirty = true;
        return this;
    }

    public DocumentState markSaved() {
        dirty = false;
        return this;
    }

    public DocumentState startSaving() {
        saving = true;
        return this;
    }

    /**
     * Finishing a save also clears dirty, so a document that was UNSAVED falls back to its source
     * mode rather than returning to UNSAVED.
     */
    public DocumentState endSaving() {
        saving = false;
        dirty = false;
        return this;
    }

    public DocumentState startPrinting() {
        printing = true;
        return this;
    }

    public DocumentState endPrinting() {
        printing = false;
        return this;
    }

    public DocumentState setViewOnly(boolean value) {
        viewOnly = value;
        return this;
    }

    public DocumentState error(String msg) {
        // A null or empty message falls back to a fixed text, so the field stays non-null and
        // ERROR mode still matches.
        errorMessage = (msg != null && !msg.isEmpty()) ? msg : "ошибка";
        return this;
    }

    public DocumentState clearError() {
        errorMessage = null;
        return this;
    }

    /**
     * Restores the same values the field initializers give a fresh instance.
     */
    public DocumentState reset() {
        source = Source.NEW;
        sourceName = "";
        dirty = false;
        saving = false;
        printing = false;
        viewOnly = false;
        errorMessage = null;
        return this;
    }


    @Override
    public String toString() {
        return "DocumentState{"
             + "source=" + source
             + ", name='" + sourceName + '\''
             + ", dirty=" + dirty
             + ", saving=" + saving
             + ", printing=" + printing
             + ", viewOnly=" + viewOnly
             + ", error='" + errorMessage + '\''
             + '}';
    }
}

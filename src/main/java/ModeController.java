/*
 * Keeps a single DocumentState and turns it into the mode shown in the status bar. Every change
 * goes through update, which applies the mutation and then calls recalc. recalc asks resolve for
 * the highest-priority matching EditorMode, pushes it with its detail text to the status bar, and
 * notifies the listener when the mode changes. The flash methods set a flag and schedule a
 * one-shot Swing timer that clears it through update, so the mode falls back on its own.
 */
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Timer;

public final class ModeController {

    private final TextPad_PREM.StatusBar statusBar;

    private       Consumer<EditorMode> onModeChanged;

    private final DocumentState state = new DocumentState();

    private EditorMode current = EditorMode.NEW_DOCUMENT;


    public ModeController(TextPad_PREM.StatusBar statusBar) {
        this(statusBar, null);
    }

    public ModeController(TextPad_PREM.StatusBar statusBar,
                          Consumer<EditorMode> onModeChanged) {
        this.statusBar     = Objects.requireNonNull(statusBar, "statusBar");
        this.onModeChanged = onModeChanged;
        // Forced so the status bar and listener receive the starting NEW_DOCUMENT mode, even
        // though current already holds it.
        recalc(true);
    }


    public void setStateChangeListener(Consumer<EditorMode> listener) {
        this.onModeChanged = listener;
        // A new listener is told the current mode at once instead of waiting for the next change.
        if (listener != null) listener.accept(current);
    }


    public EditorMode getMode() {
        return current;
    }

    /**
     * Returns the live object; changes made on it directly don't reach the status bar until the
     * next update or reset.
     */
    public DocumentState getState() {
        return state;
    }


    public void update(Consumer<DocumentState> mutation) {
        Objects.requireNonNull(mutation, "mutation");
        mutation.accept(state);
        recalc(false);
    }


    public void flashError(String message, int ms) {
        update(s -> s.error(message));
        // The timer fires once on the event dispatch thread and clears through update, so the mode
        // is recalculated when the error goes away.
        Timer t = new Timer(ms, e -> update(DocumentState::clearError));
        t.setRepeats(false);
        t.start();
    }

    public void flashSaving(String detail, int ms) {
        update(s -> s.startSaving().setSourceName(detail));
        Timer t = new Timer(ms, e -> update(DocumentState::endSaving));
        t.setRepeats(false);
        t.start();
    }

    public void flashPrinting(int ms) {
        update(DocumentState::startPrinting);
        Timer t = new Timer(ms, e -> update(DocumentState::endPrinting));
        t.setRepeats(false);
        t.start();
    }


    public void reset() {
        update(DocumentState::reset);
    }


    private void recalc(boolean force) {
        EditorMode next = resolve();
        // If the mode is unchanged, only the detail is refreshed, for example a new error text
        // while ERROR stays current.
        if (!force && next == current) {
            statusBar.setDetail(detailFor(next));
            return;
        }

        EditorMode prev = current;
        current = next;

        statusBar.setMode(next, detailFor(next));

        if (onModeChanged != null) onModeChanged.accept(next);

        // The exit and enter hooks run only on a real change, not on the forced first pass.
        if (!force && prev != next) {
            onExit (prev, next);
            onEnter(prev, next);
        }
    }

    private EditorMode resolve() {
        // NEW_DOCUMENT, at priority 30, is the fallback when nothing with a higher priority
        // matches.
        EditorMode best = EditorMode.NEW_DOCUMENT;
        for (EditorMode m : EditorMode.values()) {
            if (m.matches(state) && m.priority > best.priority) {
                best = m;
            }
        }
        return best;
    }


    private String detailFor(EditorMode m) {
        if (m == null) return "";
        switch (m) {
            // ERROR shows the error text. SAVING shows the source name, which flashSaving
            // overwrites with its detail argument.
            case ERROR:   return state.getErrorMessage();
            case SFTP:
            case EDITING:
            case SAVING:
            case UNSAVED: return state.getSourceName();
            default:      return "";
        }
    }


    private void onExit(EditorMode prev, EditorMode next) {
        if (prev == EditorMode.SFTP && next != EditorMode.SFTP) {
        }
        if (prev == EditorMode.PRINTING && next != EditorMode.PRINTING) {
        }
    }


    private void onEnter(EditorMode prev, EditorMode next) {
        if (next == EditorMode.SFTP && prev != EditorMode.SFTP) {
        }
    }
}

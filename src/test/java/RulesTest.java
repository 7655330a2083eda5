/*
 * Tests the rules behind the editor without a window: ModeController picks a mode from
 * DocumentState flags and shows it on a status bar, its flashes end by themselves, a document
 * filter refuses text ending in a space, and RecentFiles keeps a bounded list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.junit.jupiter.api.Test;

/** The rules the editor's jobs rest on: modes, the path filter and the recent-files list. */
class RulesTest {

    @Test
    void modeFollowsStatePriorities() {
        Gui.edt(() -> {
            TextPad_PREM.StatusBar bar = new TextPad_PREM.StatusBar();
            List<EditorMode> seen = new ArrayList<>();
            // The second argument receives modes as they change; startPrinting while unsaved adds
            // nothing to the list, since UNSAVED still wins.
            ModeController modes = new ModeController(bar, seen::add);
            modes.update(s -> s.setSource(DocumentState.Source.LOCAL).setSourceName("a.ser"));
            assertTrue(Gui.texts(bar).contains("— a.ser"));
            modes.update(DocumentState::markDirty);
            modes.update(DocumentState::startPrinting);
            assertEquals(EditorMode.UNSAVED, modes.getMode());
            modes.update(DocumentState::startSaving);
            // An error outranks saving, and clearing it brings SAVING back; once saving ends, the
            // still-running print shows as PRINTING.
            modes.update(s -> s.error(""));
            // With an empty message the bar shows "— ошибка".
            assertTrue(Gui.texts(bar).contains("— ошибка"));
            modes.update(DocumentState::clearError);
            modes.update(DocumentState::endSaving);
            modes.update(DocumentState::endPrinting);
            modes.update(s -> s.setSource(DocumentState.Source.SFTP));
            modes.update(s -> s.setViewOnly(true));
            modes.reset();
            assertEquals(List.of(EditorMode.NEW_DOCUMENT, EditorMode.EDITING, EditorMode.UNSAVED, EditorMode.SAVING,
                    EditorMode.ERROR, EditorMode.SAVING, EditorMode.PRINTING, EditorMode.EDITING, EditorMode.SFTP,
                    EditorMode.VIEW_ONLY, EditorMode.NEW_DOCUMENT), seen);
            assertEquals(EditorMode.NEW_DOCUMENT, bar.getMode());
        });
    }

    @Test
    void flashesEndOnTheirOwn() throws Exception {
        TextPad_PREM.StatusBar bar = Gui.get(TextPad_PREM.StatusBar::new);
        ModeController modes = Gui.get(() -> new ModeController(bar));
        Gui.edt(() -> modes.update(s -> s.setSource(DocumentState.Source.LOCAL)));
        // Each flash lasts 200 ms and then falls back to the mode the flags give, EDITING for a
        // local source; waitFor allows up to 15 s.
        Gui.edt(() -> modes.flashError("сбой", 200));
        assertEquals(EditorMode.ERROR, bar.getMode());
        assertTrue(Gui.texts(bar).contains("— сбой"));
        Gui.waitFor(() -> modes.getMode() == EditorMode.EDITING);
        Gui.edt(() -> modes.flashSaving("b.ser", 200));
        assertEquals(EditorMode.SAVING, modes.getMode());
        Gui.waitFor(() -> modes.getMode() == EditorMode.EDITING);
        // After the saving flash the bar shows the flashed name b.ser.
        assertTrue(Gui.texts(bar).contains("— b.ser"));
        Gui.edt(() -> modes.flashPrinting(200));
        assertEquals(EditorMode.PRINTING, modes.getMode());
        Gui.waitFor(() -> modes.getMode() == EditorMode.EDITING);
    }

    @Test
    void pathFilterRefusesATrailingSpace() throws Exception {
        JTextField path = new JTextField();
        ((AbstractDocument) path.getDocument()).setDocumentFilter(new TextPad_PREM.NoTrailingSpaceFilter());
        // A whole text ending in a space is refused, leaving the field empty.
        path.setText("/home/user ");
        assertEquals("", path.getText());
        path.setText("/home/my docs");
        // Inserting a space at the end (offset 13) is refused, while the inner space and an x at 5
        // are kept.
        path.getDocument().insertString(13, " ", null);
        path.getDocument().insertString(5, "x", null);
        assertEquals("/homex/my docs", path.getText());
        // Offsets 9–14 cover " docs"; replacing them with "a " would end in a space and is
        // refused, but deleting them is allowed.
        path.select(9, 14);
        path.replaceSelection("a ");
        assertEquals("/homex/my docs", path.getText());
        path.replaceSelection("");
        assertEquals("/homex/my", path.getText());
    }

    @Test
    void recentFilesKeepTenNewestFirstWithoutDuplicatesOrMissingFiles() throws Exception {
        new File(System.getProperty("user.home"), ".textpad_recent").delete();
        File dir = Files.createTempDirectory(new File("target").toPath(), "recent").toAbsolutePath().toFile();
        List<File> files = new ArrayList<>();
        // Twelve files are added oldest first; the list keeps the last ten, file 11 first and file
        // 2 last, dropping 0 and 1.
        for (int i = 0; i < 12; i++) {
            File f = new File(dir, i + ".ser");
            f.createNewFile();
            files.add(f);
            RecentFiles.add(f);
        }
        List<File> recent = RecentFiles.load();
        assertEquals(10, recent.size());
        assertEquals(files.get(11), recent.get(0));
        assertEquals(files.get(2), recent.get(9));

        // Re-adding file 5 moves it to the front without a second entry, and deleting file 11
        // drops it on load, leaving nine.
        RecentFiles.add(files.get(5));
        files.get(11).delete();
        recent = RecentFiles.load();
        assertEquals(9, recent.size());
        assertEquals(files.get(5), recent.get(0));
        assertEquals(files.get(10), recent.get(1));
        assertEquals(1, recent.stream().filter(files.get(5)::equals).count());
    }
}

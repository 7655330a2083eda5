/*
 * Keeps a most-recent-first list of opened files in a plain-text file in the user's home
 * directory, one absolute path per line. load reads the stored paths and keeps those that still
 * exist. add loads that list, moves the given file to the front, trims the list to MAX and
 * rewrites the whole file. Read and write errors are silently ignored, leaving the list empty or
 * the file unchanged.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Список последних открытых файлов. Хранится в ~/.textpad_recent. */
public final class RecentFiles {

    /**
     * The cap is applied only in add; load returns whatever the file holds.
     */
    private static final int MAX = 10;
    private static final File STORAGE = new File(System.getProperty("user.home"), ".textpad_recent");

    private RecentFiles() {}

    /** Читает список (от самых свежих к старым). */
    public static List<File> load() {
        List<File> list = new ArrayList<>();
        if (!STORAGE.exists()) return list;
        try (BufferedReader r = new BufferedReader(new FileReader(STORAGE))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                File f = new File(line);
                // Paths to files that no longer exist are skipped, so the next add drops them from
                // storage.
                if (f.exists()) list.add(f);
            }
        } catch (IOException ignored) {}
        return list;
    }

    public static void add(File f) {
        if (f == null) return;
        List<File> list = load();
        // Matching on absolute paths means re-adding a known file moves it to the front instead of
        // duplicating it.
        list.removeIf(x -> x.getAbsolutePath().equals(f.getAbsolutePath()));
        list.add(0, f);
        // For example, 10 stored entries plus the new one make 11; subList keeps indexes 0–9,
        // dropping the oldest.
        if (list.size() > MAX) list = list.subList(0, MAX);
        save(list);
    }

    private static void save(List<File> list) {
        // FileWriter truncates the file, so each save replaces the full list.
        try (BufferedWriter w = new BufferedWriter(new FileWriter(STORAGE))) {
            for (File f : list) {
                w.write(f.getAbsolutePath());
                w.newLine();
            }
        } catch (IOException ignored) {}
    }
}

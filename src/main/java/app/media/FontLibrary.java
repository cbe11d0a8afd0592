package app.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts the user got besides the bundled ones: the font files in the app's font folder
 * (.font in the app folder), by name.
 */
public class FontLibrary {

    public static class FontEntry {
        public final String path;
        public final String name;

        FontEntry(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    /**
     * The .ttf and .otf files of the font folder in name order, each named after its file.
     */
    public static List<FontEntry> getFontEntries() {
        List<FontEntry> entries = new ArrayList<>();
        File[] files = new File(MediaUtils2.getVideoDirPath(), ".font").listFiles((dir, name) -> name.endsWith(".ttf") || name.endsWith(".otf"));
        if (files == null) {
            return entries;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            entries.add(new FontEntry(file.getAbsolutePath(), name.substring(0, name.lastIndexOf('.'))));
        }
        return entries;
    }
}

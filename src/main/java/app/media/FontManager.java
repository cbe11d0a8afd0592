package app.media;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fonts the user has downloaded: the .ttf and .otf files of the app's font folder
 * (LoveVideoMaker/.font), each named by its file name without the extension.
 */
public class FontManager {
    public static final String FONT_DIR = "LoveVideoMaker/.font";

    public static class FontEntry {
        public String path;
        public String name;
    }

    /**
     * In file-name order; empty when the folder does not exist.
     */
    public static List<FontEntry> getFonts() {
        List<FontEntry> fonts = new ArrayList<>();
        // listFiles gives null when the folder is missing or is not a directory, hence the empty
        // result.
        File[] files = new File(Environment.getExternalStorageDirectory(), FONT_DIR).listFiles();
        if (files == null) return fonts;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 skips names with no dot or only a leading one, such as ".ttf". "Roboto.TTF"
            // gives the extension "ttf" and the name "Roboto".
            String extension = dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
            if (!extension.equals("ttf") && !extension.equals("otf")) continue;
            FontEntry entry = new FontEntry();
            entry.path = file.getPath();
            entry.name = name.substring(0, dot);
            fonts.add(entry);
        }
        return fonts;
    }
}

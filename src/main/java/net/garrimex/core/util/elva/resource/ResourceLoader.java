package net.garrimex.core.util.elva.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the bot's data files.
 */
public class ResourceLoader {

    /** Opens the files of the folder whose names match the regex, in name order. */
    public InputStream[] load(String dir, String regex) throws FileNotFoundException {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            throw new FileNotFoundException(dir);
        }
        Arrays.sort(files);
        List<InputStream> streams = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().matches(regex)) {
                streams.add(new FileInputStream(file));
            }
        }
        return streams.toArray(new InputStream[0]);
    }
}

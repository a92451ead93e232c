/*
 * Saves lists of Var to a text file and loads them back. Each line holds a name, one space, and a
 * value encoded by StringUtils.arg, which StringUtils.unArg decodes on read. Only vars whose value
 * differs from their default are written, in list order. Reading sets only the vars whose names
 * appear in the file, and lines for unknown names are ignored.
 */
package com.bradero.analytics.implementation.util.vars;

import com.bradero.analytics.implementation.util.Debug;
import com.bradero.analytics.implementation.util.FileUtils;
import com.bradero.analytics.implementation.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VarIO {

    /**
     * When the file does not exist the lookup is null and every var keeps its current value.
     */
    public static void read(File file, List<Var> vars) throws IOException {
        Map<String, String> valuesLookup = readKeyValuePairs(file);

        if (valuesLookup != null) {
            for (int i=0;i<vars.size();i++) {
                Var var = vars.get(i);

                String name = var.getName();
                Debug.assertNotNull(name, "name");
                if (name != null) {
                    String value = valuesLookup.get(name);
                    if (value != null) {
                        var.setValue(value);
                    }
                }
            }
        }
    }

    public static void write(File file, List<Var> vars) throws IOException {
        List<String> serializedVars = serializeToStrings(vars);
        FileUtils.writeFile(file, serializedVars, "utf-8");
    }

    private static Map<String, String> readKeyValuePairs(File file) throws IOException {
        if (file == null) throw new NullPointerException("'file' is null");

        Map<String, String> lookup;
        if (!file.exists()) {
            lookup = null;
        } else {
            List<String> lines = FileUtils.readFile(file);

            lookup = new HashMap<String, String>();
            for (String line : lines) {
                line = line.trim();

                // Lines are trimmed first, so an indented "#" still marks a comment.
                if (line.startsWith("#")) {
                    continue;
                }

                // The line is split at the first space: "volume 0.5 x" gives key "volume" and
                // value "0.5 x". Lines with no space, including blank ones, are skipped. For a
                // repeated key the last line wins.
                int delimIndex = line.indexOf(' ');
                if (delimIndex != -1) {
                    String key = line.substring(0, delimIndex);
                    String value = line.substring(delimIndex + 1);

                    value = StringUtils.unArg(value);

                    lookup.put(key, value);
                }
            }
        }
        return lookup;
    }

    private static List<String> serializeToStrings(List<Var> vars) {
        List<String> result = new ArrayList<String>(vars.size());
        for (int i=0; i < vars.size(); i++) {
            Var var = vars.get(i);
            // Vars still at their default produce no line, so reading the file back leaves them at
            // whatever value they hold then.
            if (!var.isDefaultValue()) {
                String name = var.getName();
                String value = StringUtils.arg(var.getValue());
                result.add(name + " " + value);
            }
        }
        return result;
    }

}

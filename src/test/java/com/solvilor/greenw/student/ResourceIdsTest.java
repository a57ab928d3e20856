/*
 * Checks that every resource the app's source names through R.layout, R.id, R.drawable, R.anim,
 * R.raw or R.xml exists in the packaged resources under the number the R class holds. It scans
 * src/main/java as text and collects each type/name pair once in a sorted set. For each pair, it
 * compares the R field's value with what getIdentifier returns, then maps that number back to its
 * entry name.
 */
package com.solvilor.greenw.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the code names resolves, under the number the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyResourceTheCodeNamesHasItsRJavaNumber() throws Exception {
        // The lookbehind rejects matches preceded by a word character or a dot, so
        // android.R.id.list is not counted. Spaces around the dots are allowed.
        Pattern reference = Pattern.compile("(?<![\\w.])R\\s*\\.\\s*(layout|id|drawable|anim|raw|xml)\\s*\\.\\s*(\\w+)");
        Set<String> named = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            files.filter(p -> p.toString().endsWith(".java") && !p.endsWith("R.java")).forEach(p -> {
                try {
                    Matcher m = reference.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    while (m.find()) {
                        named.add(m.group(1) + "/" + m.group(2));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // Guards against a scan that finds almost nothing, for example from a wrong working
        // directory, which would let the loop below pass without checking anything.
        assertTrue(named.size() > 150);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (String name : named) {
            String[] parts = name.split("/");
            int committed = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
            assertEquals(name, committed, resources.getIdentifier(parts[1], parts[0], "com.solvilor.greenw.student"));
            assertEquals(name, parts[1], resources.getResourceEntryName(committed));
        }
    }
}

// Stand-in for the server's utilities: in-place replacement of XML element values in a file.
package com.gigaspaces.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a file, replaces the values of named XML elements, and writes it back on close.
 */
public class ReplaceInFileUtils {

    private final Path path;
    private String text;

    public ReplaceInFileUtils(String url) throws IOException {
        path = Paths.get(url);
        text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Sets the text of every &lt;key&gt;...&lt;/key&gt; element to value.
     */
    public void xmlReplace(String key, String value) {
        Pattern element = Pattern.compile("(<" + Pattern.quote(key) + ">)[^<]*(</" + Pattern.quote(key) + ">)");
        text = element.matcher(text).replaceAll("$1" + Matcher.quoteReplacement(value) + "$2");
    }

    public void close() throws IOException {
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }
}

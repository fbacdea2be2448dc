/* Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed 6-pixel advance per character, wrapping at word breaks. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int ADVANCE = 6;

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than the width stays whole on its own row, while Minecraft's wrapping
            // breaks it.
            if (!row.isEmpty() && (row.length() + 1 + word.length()) * ADVANCE > width) {
                rows.add(new class_5481(row.toString()));
                row.setLength(0);
            }
            if (!row.isEmpty()) row.append(' ');
            row.append(word);
        }
        if (!row.isEmpty()) rows.add(new class_5481(row.toString()));
        return rows;
    }

    public int method_30880(class_5481 text) { return text.string().length() * ADVANCE; }
}

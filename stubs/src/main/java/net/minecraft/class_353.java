/* Stand-in for Minecraft's OptionListWidget (intermediary class_353): the rows of an options screen, each an option or a pair of widgets. */
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_353 {
    public final List<Object> rows = new ArrayList<>();

    public void method_20408(class_7172<?>... options) { rows.addAll(Arrays.asList(options)); }

    public void method_20407(class_339 first, class_339 second) {
        rows.add(first);
        if (second != null) rows.add(second);
    }
}

// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: the host game is not available here.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

// Plain form: a run of text with one style; screens read it back with getText().
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = forward("", Style.EMPTY);

    String getText();

    default Style getStyle() { return Style.EMPTY; }

    static FormattedCharSequence forward(String text, Style style) {
        return new FormattedCharSequence() {
            public String getText() { return text; }
            public Style getStyle() { return style; }
            public String toString() { return text; }
        };
    }

}

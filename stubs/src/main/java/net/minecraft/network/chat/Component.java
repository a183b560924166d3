// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: its own literal text and style, followed by its siblings. */
public interface Component {
    Style getStyle();

    /** The component's own text, without its siblings. */
    String getContents();

    List<Component> getSiblings();

    /** The plain text of this component and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        for (Component c : getSiblings()) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}

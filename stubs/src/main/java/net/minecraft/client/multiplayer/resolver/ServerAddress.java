// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.multiplayer.resolver;

/** A server's host name and port, as typed ("host", "host:port" or "[v6]:port"). */
public record ServerAddress(String host, int port) {
    public static final int DEFAULT_PORT = 25565;

    /** Parses an address; a missing or bad port gives the default port. */
    public static ServerAddress parseString(String text) {
        String s = text.trim();
        String host = s;
        String port = null;
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            if (end > 0) {
                host = s.substring(1, end);
                if (s.startsWith(":", end + 1)) {
                    port = s.substring(end + 2);
                }
            }
        } else {
            int colon = s.lastIndexOf(':');
            if (colon >= 0 && s.indexOf(':') == colon) {
                host = s.substring(0, colon);
                port = s.substring(colon + 1);
            }
        }
        int p = DEFAULT_PORT;
        if (port != null) {
            try {
                p = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                // For a bad port or an empty host, Minecraft returns its invalid-address marker
                // instead of the default port; this stub keeps the host.
                p = DEFAULT_PORT;
            }
        }
        return new ServerAddress(host, p);
    }
}

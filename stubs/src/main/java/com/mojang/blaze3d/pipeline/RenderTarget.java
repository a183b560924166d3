// Stand-in for Mojang's blaze3d (host, not served by any registry): only what Torvatia uses.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** A surface frames are drawn into; here an ARGB image in memory. */
public final class RenderTarget {
    public final int width;
    public final int height;
    private final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        // An in-memory image; Minecraft's target holds GPU textures instead.
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** The pixels drawn so far. */
    public BufferedImage image() {
        return image;
    }
}

// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** Draws frames; holds the main render target, the size of the window. */
public class GameRenderer {
    private final RenderTarget mainRenderTarget;

    public GameRenderer(int width, int height) {
        this.mainRenderTarget = new RenderTarget(width, height);
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}

// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** The render pipelines the GUI draws with. */
public final class RenderPipelines {
    private RenderPipelines() {}

    /** Textured quads in the GUI, alpha-blended. */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}

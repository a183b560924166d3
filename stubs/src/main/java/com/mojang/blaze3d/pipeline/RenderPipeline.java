// Stand-in for Mojang's blaze3d (host, not served by any registry): only what Torvatia uses.
package com.mojang.blaze3d.pipeline;

/** A named way of drawing (shader and blend state); the stand-in renderer only knows its name. */
public record RenderPipeline(String name) {
}

// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Collects what the GUI draws for one frame. This stand-in paints at once into an ARGB image:
 * coordinates are GUI pixels, turned into image pixels by the pose (which starts at the GUI scale).
 */
public class GuiGraphicsExtractor {
    private static final Map<Identifier, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static volatile boolean awtTextFailed = false;

    private final Graphics2D canvas;
    private final int guiWidth;
    private final int guiHeight;
    private final Pose pose;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, double guiScale) {
        this.canvas = image.createGraphics();
        this.canvas.setComposite(AlphaComposite.SrcOver);
        this.canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        this.guiWidth = (int) Math.ceil(image.getWidth() / guiScale);
        this.guiHeight = (int) Math.ceil(image.getHeight() / guiScale);
        this.pose = new Pose((float) guiScale);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Pose pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners; a colour with zero alpha draws nothing. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        Rectangle r = toPixels(x1, y1, x2, y2);
        if (r.isEmpty()) {
            return;
        }
        canvas.setClip(scissors.peek());
        canvas.setColor(new Color(color, true));
        canvas.fillRect(r.x, r.y, r.width, r.height);
    }

    /** A one-pixel frame just inside the rectangle at (x, y) of the given size. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty() || (color >>> 24) == 0) {
            return;
        }
        if (shadow) {
            int rgb = color & 0xFFFFFF;
            int dark = ((rgb >> 2) & 0x3F3F3F) | (color & 0xFF000000);
            drawGlyphs(text, x + 1, y + 1, dark);
        }
        drawGlyphs(text, x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder sb = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        text(font, sb.toString(), x, y, color, shadow);
    }

    /**
     * Draws the region (u, v, regionWidth, regionHeight) of a texture of textureWidth by
     * textureHeight, stretched over width by height at (x, y). The texture is read from
     * {@code assets/<namespace>/<path>} on the class path; a missing one draws nothing.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // This stub ignores the pipeline and draws every blit with source-over blending, whereas
        // Minecraft uses the pipeline to choose the shader and blend state.
        BufferedImage tex = TEXTURES.computeIfAbsent(texture, GuiGraphicsExtractor::load).orElse(null);
        // This stub draws nothing for a missing texture, whereas Minecraft draws its magenta and
        // black missing-texture pattern in its place.
        if (tex == null) {
            return;
        }
        Rectangle r = toPixels(x, y, x + width, y + height);
        if (r.isEmpty()) {
            return;
        }
        int sx1 = Math.round(u / textureWidth * tex.getWidth());
        int sy1 = Math.round(v / textureHeight * tex.getHeight());
        int sx2 = Math.round((u + regionWidth) / textureWidth * tex.getWidth());
        int sy2 = Math.round((v + regionHeight) / textureHeight * tex.getHeight());
        canvas.setClip(scissors.peek());
        canvas.drawImage(tex, r.x, r.y, r.x + r.width, r.y + r.height, sx1, sy1, sx2, sy2, null);
    }

    /** Limits drawing to the rectangle (under the current pose), inside any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = toPixels(x1, y1, x2, y2);
        Rectangle outer = scissors.peek();
        scissors.push(outer == null ? r : outer.intersection(r));
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** Starts a new layer above everything drawn so far; painting is immediate, so nothing to do. */
    public void nextStratum() {
    }

    private Rectangle toPixels(float x1, float y1, float x2, float y2) {
        int px1 = Math.round(pose.sx * x1 + pose.tx);
        int py1 = Math.round(pose.sy * y1 + pose.ty);
        int px2 = Math.round(pose.sx * x2 + pose.tx);
        int py2 = Math.round(pose.sy * y2 + pose.ty);
        int minX = Math.min(px1, px2);
        int minY = Math.min(py1, py2);
        return new Rectangle(minX, minY, Math.max(px1, px2) - minX, Math.max(py1, py2) - minY);
    }

    /** One character per {@link Font#CHAR_WIDTH}-pixel cell, as {@link Font#width} counts. */
    private void drawGlyphs(String text, int x, int y, int color) {
        canvas.setClip(scissors.peek());
        canvas.setColor(new Color(color, true));
        float cellH = Font.GLYPH_HEIGHT * pose.sy;
        int baseline = Math.round(pose.sy * (y + 7) + pose.ty);
        // This stub ignores the Font argument and draws glyphs in the system's monospaced AWT
        // font, or as blocks once that fails, whereas Minecraft draws from its own font textures;
        // each character still takes one CHAR_WIDTH cell.
        if (!awtTextFailed) {
            try {
                canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN,
                        Math.max(1, Math.round(cellH * 1.1f))));
            } catch (Throwable t) {
                awtTextFailed = true;
            }
        }
        int i = 0;
        for (int off = 0; off < text.length(); off += Character.charCount(text.codePointAt(off)), i++) {
            int cp = text.codePointAt(off);
            if (Character.isWhitespace(cp)) {
                continue;
            }
            int px = Math.round(pose.sx * (x + i * Font.CHAR_WIDTH) + pose.tx);
            if (!awtTextFailed) {
                try {
                    canvas.drawString(new String(Character.toChars(cp)), px, baseline);
                    continue;
                } catch (Throwable t) {
                    awtTextFailed = true;
                }
            }
            // Without a usable system font each glyph is a plain block.
            int top = Math.round(pose.sy * (y + 1) + pose.ty);
            canvas.fillRect(px, top, Math.max(1, Math.round(5 * pose.sx)), Math.max(1, Math.round(6 * pose.sy)));
        }
    }

    private static Optional<BufferedImage> load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = GuiGraphicsExtractor.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** The 2D transform stack: scale and translation, saved and restored in pairs. */
    public static final class Pose {
        /**
         * This stub keeps only scale and translation, whereas Minecraft's pose is a full 2D matrix
         * stack that can also rotate.
         */
        private final Deque<float[]> saved = new ArrayDeque<>();
        private float sx;
        private float sy;
        private float tx;
        private float ty;

        Pose(float scale) {
            this.sx = scale;
            this.sy = scale;
        }

        public void pushMatrix() {
            saved.push(new float[] {sx, sy, tx, ty});
        }

        public void popMatrix() {
            float[] m = saved.pop();
            sx = m[0];
            sy = m[1];
            tx = m[2];
            ty = m[3];
        }

        public void translate(float x, float y) {
            tx += sx * x;
            ty += sy * y;
        }

        public void scale(float x, float y) {
            sx *= x;
            sy *= y;
        }
    }
}

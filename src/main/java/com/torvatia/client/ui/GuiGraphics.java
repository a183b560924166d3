package com.torvatia.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

/**
 * A thin wrapper around Minecraft's rendering primitives.
 *
 * <p>Colours are packed {@code 0xAARRGGBB} ints. All coordinates are GUI-scaled pixels.
 */
public final class GuiGraphics {
    private final class_4587 pose;

    public GuiGraphics(class_4587 pose) {
        this.pose = pose;
    }

    public class_4587 pose() {
        return pose;
    }

    public int guiWidth() {
        // This is read on every call, so the value follows window resizes.
        return class_310.method_1551().method_22683().method_4486();
    }

    public int guiHeight() {
        return class_310.method_1551().method_22683().method_4502();
    }

    /** Solid fill of the half-open rect {@code [x1,x2) x [y1,y2)}. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        class_332.method_25294(pose, x1, y1, x2, y2, color);
    }

    /** 1px outline of the rect {@code [x,x+w) x [y,y+h)}. */
    public void renderOutline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);                 // top
        fill(x, y + h - 1, x + w, y + h, color);         // bottom
        // The side edges span y+1 to y+h-1 so corner pixels are not filled twice, which would
        // double the alpha of a translucent colour. With h=1 the top and bottom fills cover the
        // same row.
        fill(x, y + 1, x + 1, y + h - 1, color);         // left
        fill(x + w - 1, y + 1, x + w, y + h - 1, color); // right
    }

    public int drawString(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return shadow
                ? font.method_1720(pose, text, x, y, color)
                : font.method_1729(pose, text, x, y, color);
    }

    public int drawString(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return shadow
                ? font.method_27517(pose, text, x, y, color)
                : font.method_27528(pose, text, x, y, color);
    }

    public int drawString(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.method_30937(), x, y, color, shadow);
    }

    /**
     * Scales and blits a region of a {@code texWidth x texHeight} texture to {@code (x, y)} sized
     * {@code w x h} on screen (the standard {@code blit(tex, x, y, w, h, u, v, uw, vh, tw, th)}),
     * with alpha blending enabled.
     */
    public void blit(class_2960 texture, int x, int y, int w, int h,
                     float u, float v, int uw, int vh, int texWidth, int texHeight) {
        RenderSystem.setShaderTexture(0, texture);
        // Blending is on only for this draw and switched off again afterwards, so later draws
        // start with blending off.
        RenderSystem.enableBlend();
        class_332.method_25293(pose, x, y, w, h, u, v, uw, vh, texWidth, texHeight);
        RenderSystem.disableBlend();
    }

    /**
     * Begin clipping subsequent draws to the GUI rect {@code [x1,x2) x [y1,y2)}. GUI coordinates are
     * scaled to framebuffer pixels and the Y axis is flipped, as OpenGL's scissor box is bottom-up.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        class_1041 win = class_310.method_1551().method_22683();
        double s = win.method_4495();
        // Y is measured from the bottom. With s=2 and a method_4506 value of 480, y1=10 and y2=50
        // give y=380 and height 80. Reversed corners clamp to a zero size instead of a negative
        // one.
        RenderSystem.enableScissor(
                (int) (x1 * s),
                (int) (win.method_4506() - y2 * s),
                (int) Math.max(0.0, (x2 - x1) * s),
                (int) Math.max(0.0, (y2 - y1) * s));
    }

    /** End the clip region begun by {@link #enableScissor}. */
    public void disableScissor() {
        RenderSystem.disableScissor();
    }
}

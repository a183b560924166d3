// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Saves what a render target shows as a PNG in the game directory's {@code screenshots}. */
public final class Screenshot {
    private Screenshot() {}

    /**
     * Writes {@code screenshots/<name>} under the game directory, shrunk by {@code downscale}, and
     * tells the callback the outcome.
     */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
            Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        // This stub reads and writes on the calling thread, whereas Minecraft writes the file on a
        // separate IO worker.
        try {
            file.getParentFile().mkdirs();
            BufferedImage src = target.image();
            BufferedImage out = new BufferedImage(Math.max(1, src.getWidth() / downscale),
                    Math.max(1, src.getHeight() / downscale), BufferedImage.TYPE_INT_ARGB);
            var g = out.createGraphics();
            g.drawImage(src.getScaledInstance(out.getWidth(), out.getHeight(), Image.SCALE_FAST), 0, 0, null);
            g.dispose();
            ImageIO.write(out, "png", file);
            // Plain literal text in this stub, whereas Minecraft sends a translated message with a
            // clickable link to the file.
            callback.accept(Component.literal("Saved screenshot as " + name));
        } catch (Exception e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}

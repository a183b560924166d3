// Stand-in for Forge (host, not served by any registry): only what Torvatia uses.
package net.minecraftforge.event.network;

import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerPlayer;

/** A custom payload arriving on a channel; handlers get its {@link Context}. */
public final class CustomPayloadEvent {
    private CustomPayloadEvent() {
    }

    /** The circumstances of one received payload. */
    public static final class Context {
        private final ServerPlayer sender;
        private final Executor mainThread;

        /**
         * @param sender the sending player on the server, null on the client
         * @param mainThread runs work on the game's main thread
         */
        public Context(ServerPlayer sender, Executor mainThread) {
            this.sender = sender;
            this.mainThread = mainThread;
        }

        /** The player who sent the payload, or null when the server sent it. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the task on the game's main thread. */
        public void enqueueWork(Runnable task) {
            // Returns nothing here, whereas Forge's context returns a future for the queued work.
            mainThread.execute(task);
        }

        /**
         * Marks the payload handled; the stand-in's channel hands each payload to its one handler
         * and reads no answer.
         */
        public void setPacketHandled(boolean handled) {
        }
    }
}

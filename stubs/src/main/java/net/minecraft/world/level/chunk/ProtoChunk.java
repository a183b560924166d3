// Stand-in for Minecraft (host, not served by any registry): only what Torvatia uses.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.blending.BlendingData;

/** A chunk while it is being generated, with the generation status it has reached. */
public class ProtoChunk extends ChunkAccess {
    private final UpgradeData upgradeData;
    @Nullable
    private final BlendingData blendingData;
    private volatile ChunkStatus status = ChunkStatus.EMPTY;

    public ProtoChunk(ChunkPos pos, UpgradeData upgradeData, Level level, PalettedContainerFactory factory,
            @Nullable BlendingData blendingData) {
        super(pos, level.getMinY(), level.getHeight(), factory);
        this.upgradeData = upgradeData;
        this.blendingData = blendingData;
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        return status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }
}

package com.torvatia.guard;

/** Lets the TPS Guard ask a mob whether its AI is skipped this tick. */
public interface GuardedMob {
    /**
     * True means the mob skips its AI decision on the current tick only.
     */
    boolean torvatia$skipAi();
}

// Stand-in for Minecraft's ContextAwarePredicate: the player condition of a criterion; only "any player".
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;

public final class ContextAwarePredicate {
    public static final ContextAwarePredicate ANY = new ContextAwarePredicate();

    private ContextAwarePredicate() {
    }

    public boolean matches(ServerPlayer player) {
        return this == ANY;
    }
}

/*
 * Drives unlocking on the server from login, a throttled player tick and a few gameplay events,
 * all of which feed into evaluate. Evaluate records the current season and grants every rule whose
 * condition now holds. It sends a toast for each new unlock and syncs the full unlocked list and
 * rule progress to the client when anything changed. Event-granted flags go through grantFlag,
 * which re-evaluates only when the flag is new.
 */
package com.ixdatix.unlock;

import com.ixdatix.network.IxdaTixNetwork;
import com.ixdatix.network.SyncUnlocksPacket;
import com.ixdatix.network.UnlockToastPacket;
import com.ixdatix.sleep.DrowsySleepDecay;
import com.ixdatix.winter.SeasonBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.player.BonemealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class UnlockHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("sleep_well/unlock");

    private UnlockHandler() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The fallback runs before evaluate, so its unlocks are already present and raise no
        // toasts. The final sync always sends state at login, because evaluate syncs only on
        // change.
        seasonFallback(player);
        evaluate(player);
        sync(player);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Evaluate once per second
        if (player.m_9236_().m_46467_() % DrowsySleepDecay.TICKS_PER_SECOND != 0L) {
            return;
        }
        evaluate(player);
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        // Events that are already cancelled grant nothing.
        if (event.isCanceled() || !event.getBlock().m_60713_(Blocks.f_271334_)) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            grantFlag(player, "cherry");
        }
    }

    @SubscribeEvent
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        if (!(event.getChild() instanceof Sheep) || !(event.getCausedByPlayer() instanceof ServerPlayer player)) {
            return;
        }
        grantFlag(player, "sheep");
    }

    @SubscribeEvent
    public static void onTame(AnimalTameEvent event) {
        if (!(event.getAnimal() instanceof Cat)) {
            return;
        }
        if (event.getTamer() instanceof ServerPlayer player) {
            grantFlag(player, "cat");
        }
    }

    public static void grantFlag(ServerPlayer player, String flag) {
        // A repeated event for a flag already held returns false here and skips the evaluation.
        if (UnlockCapabilities.of(player).markFlag(flag)) {
            evaluate(player);
        }
    }

    public static void evaluate(ServerPlayer player) {
        PlayerUnlocks unlocks = UnlockCapabilities.of(player);
        boolean changed = false;
        if (SeasonBridge.sereneSeasonsLoaded()) {
            String season = SeasonBridge.season(player.m_9236_());
            // Recording the season first lets a season rule pass in this same pass. A newly seen
            // season counts as a change on its own and triggers a sync.
            if (season != null && unlocks.markSeason(season)) {
                changed = true;
            }
        }
        for (UnlockRules.Rule rule : UnlockRules.all()) {
            // Already-unlocked targets are skipped, so each toast and log line is sent once per
            // target. Rules run in UnlockRules order, which is also the toast order.
            if (unlocks.unlocked().contains(rule.target()) || !rule.condition().satisfied(player)) {
                continue;
            }
            unlocks.unlock(rule.target());
            IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new UnlockToastPacket(rule.target()));
            LOGGER.info("Unlocked {} for {}", rule.target(), player.m_36316_().getName());
            changed = true;
        }
        if (changed) {
            sync(player);
        }
    }

    public static void sync(ServerPlayer player) {
        // The list is copied from the insertion-ordered set, so the client receives targets in the
        // order they were unlocked.
        List<String> unlocked = new ArrayList<>(UnlockCapabilities.of(player).unlocked());
        List<UnlockRules.Progress> progress = UnlockRules.progress(player);
        IxdaTixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncUnlocksPacket(unlocked, progress));
    }

    private static void seasonFallback(ServerPlayer player) {
        PlayerUnlocks unlocks = UnlockCapabilities.of(player);
        if (unlocks.seasonFallbackDone()) {
            return;
        }
        // The done marker is set before the Serene Seasons check, so a player whose first login
        // happens with that mod present never gets the fallback later. Without the mod, the four
        // season targets are granted directly with no toasts. All four seasons are also marked, so
        // the season rules report full progress.
        unlocks.setSeasonFallbackDone();
        if (SeasonBridge.sereneSeasonsLoaded()) {
            return;
        }
        for (String target : List.of("spring_cherry", "summer_sunflower", "autumn", "winter")) {
            unlocks.unlock(target);
        }
        for (String season : List.of("spring", "summer", "autumn", "winter")) {
            unlocks.markSeason(season);
        }
        sync(player);
    }
}

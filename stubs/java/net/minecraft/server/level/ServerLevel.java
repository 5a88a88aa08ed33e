// Stand-in for Minecraft's ServerLevel: ticks time and entities, posting Forge's tick and tracking events; skips the night.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.network.PacketDistributor;

public class ServerLevel extends Level {
    /** The entities each player tracks. */
    private final Map<ServerPlayer, Set<Entity>> tracked = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return playersOf(ServerPlayer.class);
    }

    /** One game tick: time advances by one, then every entity ticks; all players asleep skip the night. */
    public void tick() {
        advanceTime();
        for (Entity entity : m_8583_()) {
            if (entity.m_213877_()) {
                continue;
            }
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            }
            if (!(entity instanceof LivingEntity living)
                    || !MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living))) {
                entity.tick();
            }
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
        }
        removeDiscarded();
        updateTracking();
        List<ServerPlayer> players = m_6907_();
        if (!players.isEmpty() && players.stream().allMatch(Player::isSleepingLongEnough)) {
            skipNight();
        }
    }

    /** A player starts tracking an entity on the first tick it is in tracking range; posts PlayerEvent.StartTracking. */
    private void updateTracking() {
        for (Entity entity : m_8583_()) {
            List<ServerPlayer> near = PacketDistributor.TRACKING_ENTITY.with(() -> entity).players();
            for (ServerPlayer player : m_6907_()) {
                Set<Entity> seen = tracked.computeIfAbsent(player, p -> new HashSet<>());
                if (!near.contains(player)) {
                    seen.remove(entity);
                } else if (seen.add(entity)) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
        }
    }

    /** Sleeping through the night: posts SleepFinishedTimeEvent, sets the time it gives, wakes the players. */
    public void skipNight() {
        long next = m_46468_() + 24000L;
        SleepFinishedTimeEvent event = new SleepFinishedTimeEvent(this, next - next % 24000L, m_46468_());
        MinecraftForge.EVENT_BUS.post(event);
        setDayTime(event.getNewTime());
        m_6907_().forEach(p -> {
            if (p.m_5803_()) {
                p.stopSleeping();
            }
        });
    }
}

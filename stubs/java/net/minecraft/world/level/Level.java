// Stand-in for Minecraft's Level: blocks by position, block entities, entities, time and dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Keeps blocks, block entities, entities and time in one in-memory store, with no chunks, light
 * engine or neighbour updates. A client-side view shares that store, unlike Minecraft, where the
 * client level holds its own copy filled from the server.
 */
public class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource random = new RandomSource();
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final Store store;

    /** What a level holds; a client view shares it with the server level it shows. */
    private static final class Store {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        long gameTime;
        long dayTime;
    }

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.f_46443_ = false;
        this.server = server;
        this.dimension = dimension;
        this.store = new Store();
    }

    /** A client-side view of another level: same blocks, entities and time. */
    protected Level(Level viewOf) {
        // Unlike Minecraft, no syncing happens: a write through either level shows in both at
        // once.
        this.f_46443_ = true;
        this.server = null;
        this.dimension = viewOf.dimension;
        this.store = viewOf.store;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return store.gameTime;
    }

    public long m_46468_() {
        return store.dayTime;
    }

    public void setDayTime(long dayTime) {
        store.dayTime = dayTime;
    }

    protected void advanceTime() {
        store.gameTime++;
        store.dayTime++;
    }

    public int m_141937_() {
        // This value is fixed for every dimension, unlike Minecraft, where the dimension type sets
        // it (0 in the Nether).
        return -64;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = store.blocks.get(pos);
        return state == null ? Blocks.AIR.m_49966_() : state;
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old.m_60734_() != state.m_60734_()) {
            store.blockEntities.remove(key);
        }
        if (state.isAir()) {
            store.blocks.remove(key);
        } else {
            store.blocks.put(key, state);
        }
        return old != state;
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).isAir();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return store.blockEntities.get(pos);
    }

    public Collection<BlockEntity> blockEntities() {
        return store.blockEntities.values();
    }

    /** SKY: 15 unless a solid block is above in the column; BLOCK: the brightest emitter, less 1 per block away. */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Unlike Minecraft's light engine, nothing blocks block light here, so an emitter behind a
        // wall still counts, and sky light never spreads sideways under an overhang.
        int light = layer == LightLayer.SKY ? 15 : 0;
        for (Map.Entry<BlockPos, BlockState> e : store.blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (layer == LightLayer.SKY) {
                if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_()
                        && p.m_123342_() > pos.m_123342_() && e.getValue().m_280296_()) {
                    return 0;
                }
            } else {
                int dist = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_())
                        + Math.abs(p.m_123343_() - pos.m_123343_());
                light = Math.max(light, e.getValue().m_60734_().lightEmission(e.getValue()) - dist);
            }
        }
        return light;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        store.blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    /** True when the box overlaps no block's shape. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Only block shapes are checked; Minecraft's version also counts colliding entities and
        // the world border.
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.ceil(box.f_82291_) - 1;
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.ceil(box.f_82292_) - 1;
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : m_8055_(pos).m_60808_(this, pos).boxes()) {
                        if (part.m_82386_(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public void addEntity(Entity entity) {
        if (entity.m_9236_().store != store) {
            throw new IllegalArgumentException(entity + " belongs to another level");
        }
        store.entities.put(entity.m_19879_(), entity);
    }

    protected void removeDiscarded() {
        store.entities.values().removeIf(Entity::m_213877_);
    }

    public Entity m_6815_(int id) {
        Entity e = store.entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    public Iterable<Entity> m_8583_() {
        List<Entity> all = new ArrayList<>();
        for (Entity e : store.entities.values()) {
            if (!e.m_213877_()) {
                all.add(e);
            }
        }
        return all;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<? extends Player> m_6907_() {
        return playersOf(Player.class);
    }

    protected <P extends Player> List<P> playersOf(Class<P> type) {
        List<P> out = new ArrayList<>();
        for (Entity e : m_8583_()) {
            if (type.isInstance(e)) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }
}

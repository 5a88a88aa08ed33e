// Stand-in for Minecraft's Entity: position, box, id/UUID, riding, removal, capabilities and NBT.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected final RandomSource random = new RandomSource();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private AABB box;
    private Vec3 delta = Vec3.f_82478_;
    public int f_19797_;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Pose pose = Pose.STANDING;
    private float yRot, xRot;
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
        gatherCapabilities();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void discard() {
        removed = true;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        invalidateCaps();
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    public boolean startRiding(Entity other) {
        // Refuses while already riding, whereas Minecraft's startRiding first dismounts from the
        // old vehicle and checks that the vehicle accepts passengers.
        if (other == this || vehicle != null) {
            return false;
        }
        vehicle = other;
        other.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = getBoxWidth() / 2, h = getBoxHeight();
        box = new AABB(x - w, y, z - w, x + w, y + h, z + w);
    }

    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public AABB m_20191_() {
        return box;
    }

    public void m_20334_(double dx, double dy, double dz) {
        delta = new Vec3(dx, dy, dz);
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    public Pose m_20089_() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        setPos(x, y, z);
    }

    protected float getBoxWidth() {
        return pose == Pose.SLEEPING ? 0.2F : type.width();
    }

    protected float getBoxHeight() {
        return pose == Pose.SLEEPING ? 0.2F : type.height();
    }

    public float m_20236_(Pose pose) {
        return pose == Pose.SLEEPING ? 0.2F : type.height() * 0.85F;
    }

    public Component m_5446_() {
        return customName != null ? customName : Component.m_237115_(type.getDescriptionId());
    }

    public boolean m_20310_(int level) {
        // Minecraft's Entity compares a default permission level of 0, so it grants level 0 or
        // below, where this denies every level.
        return false;
    }

    /** What a player's use on this entity does; true when something happened. */
    public boolean interact(Player player, InteractionHand hand) {
        return false;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        f_19797_++;
        // Moves by delta with no collision or gravity and damps it by 0.6 each tick, e.g. 1, 0.6,
        // 0.36, until its length falls to 0.001; Minecraft's Entity.tick does no such movement.
        if (delta.m_82557_(Vec3.f_82478_) > 1.0E-6) {
            setPos(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            delta = delta.scale(0.6);
        } else {
            delta = Vec3.f_82478_;
        }
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("id", type.id().toString());
        tag.putUUID("UUID", uuid);
        // Stores X, Y, Z doubles, where Minecraft writes a Pos list plus Motion and Rotation.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        m_7380_(tag);
        tag.m_128365_("ForgeCaps", serializeCaps());
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        m_6021_(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        m_7378_(tag);
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + x + ", " + y + ", " + z + "]";
    }
}

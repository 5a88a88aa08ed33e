// Stand-in for Minecraft's LivingEntity: health, damage, effects, attributes, brain and sleeping.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Brain<?> brain = new Brain<>();
    private float health;
    private BlockPos sleepingPos;
    public float f_20883_;
    public float f_20884_;
    public int invulnerableTime;
    public int deathTime;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    /**
     * Missing attributes are created here at their default value on first use. Minecraft instead
     * returns null for an attribute the entity type was not given.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getAttributeValue(Attribute attribute) {
        return getAttribute(attribute).getValue();
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void setHealth(float value) {
        health = Math.max(0F, Math.min(m_21233_(), value));
    }

    public void m_5634_(float amount) {
        if (health > 0F) {
            setHealth(health + amount);
        }
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0F;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Any hit during the last ten invulnerable ticks is refused outright here, while Minecraft
        // still applies the part of a stronger hit above the previous one.
        if (m_9236_().m_5776_() || !m_6084_() || invulnerableTime > 10) {
            return false;
        }
        if (m_5803_()) {
            stopSleeping();
        }
        invulnerableTime = 20;
        // The raw amount goes straight into LivingDamageEvent here, skipping the armor,
        // absorption, LivingAttackEvent and LivingHurtEvent steps that Forge and Minecraft apply
        // first.
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        if (event.getAmount() > 0F) {
            setHealth(health - event.getAmount());
        }
        return true;
    }

    public Brain<?> m_6274_() {
        return brain;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        if (old == null) {
            effects.put(instance.getEffect(), instance);
            instance.getEffect().addModifiers(this, instance.m_19564_());
            return true;
        }
        if (!old.update(instance)) {
            return false;
        }
        old.getEffect().removeModifiers(this);
        old.getEffect().addModifiers(this, old.m_19564_());
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = effects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.removeModifiers(this);
        return true;
    }

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void startSleeping(BlockPos pos) {
        stopRiding();
        sleepingPos = pos.m_7949_();
        setPose(Pose.SLEEPING);
        m_6021_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20334_(0, 0, 0);
    }

    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    public Direction m_21259_() {
        if (sleepingPos == null) {
            return null;
        }
        BlockState state = m_9236_().m_8055_(sleepingPos);
        return state.hasProperty(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_) : null;
    }

    @Override
    public void tick() {
        super.tick();
        f_20884_ = f_20883_;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (!instance.tick()) {
                m_21195_(instance.getEffect());
            }
        }
        if (!m_6084_()) {
            if (++deathTime >= 20 && !(this instanceof Player)) {
                discard();
            }
            return;
        }
        Level level = m_9236_();
        if (!level.m_5776_()) {
            BlockPos feet = m_20183_();
            BlockState in = level.m_8055_(feet);
            in.m_60734_().entityInside(in, level, feet, this);
            BlockPos below = feet.m_7495_();
            BlockState on = level.m_8055_(below);
            on.m_60734_().stepOn(level, below, on, this);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only Health is saved here, while Minecraft also writes effects, attributes, death time
        // and more.
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            setHealth(tag.m_128457_("Health"));
        }
    }
}

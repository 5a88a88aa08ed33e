// Stand-in for Minecraft's MobEffectInstance: an effect with a duration counting down each tick.
package net.minecraft.world.effect;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267577_() {
        return duration == INFINITE_DURATION;
    }

    /** One tick: the duration drops by one; false once it has run out. */
    public boolean tick() {
        // Only counts down; Minecraft's tick also applies the effect's periodic action and steps
        // any hidden effect.
        if (m_267577_()) {
            return true;
        }
        return --duration > 0;
    }

    /** Merges a newer instance of the same effect: a higher amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A stronger but shorter effect simply replaces this one, whereas Minecraft keeps the old
        // one as a hidden effect that resumes afterwards.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !m_267577_()
                && (other.m_267577_() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    @Override
    public String toString() {
        return effect.getClass().getSimpleName() + " x" + (amplifier + 1) + ", " + duration;
    }
}

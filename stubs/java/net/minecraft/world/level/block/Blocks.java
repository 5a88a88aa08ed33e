// Stand-in for Minecraft's Blocks: the blocks the mod names and the host builds worlds from.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block(false) {
        @Override
        public boolean isAir() {
            return true;
        }
    }.named("air");
    public static final Block STONE = new Block(true).named("stone");
    public static final Block FIRE = new BaseFireBlock().named("fire");
    public static final Block CAMPFIRE = new CampfireBlock().named("campfire");
    /** Magma: solid, burns whoever stands on it. */
    public static final Block f_50450_ = new Block(true) {
        @Override
        public int lightEmission(BlockState state) {
            return 3;
        }

        @Override
        public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
            // No check for sneaking, fire immunity or Frost Walker, all of which spare the entity
            // in Minecraft.
            if (entity instanceof LivingEntity living) {
                living.m_6469_(new DamageSource(DamageType.HOT_FLOOR), 1.0F);
            }
        }
    }.named("magma_block");
    public static final Block LAVA = new Block(false, Fluids.LAVA) {
        @Override
        public int lightEmission(BlockState state) {
            return 15;
        }

        @Override
        public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Same 4 damage as Minecraft's lava, but the entity is not set on fire afterwards.
            if (entity instanceof LivingEntity living) {
                living.m_6469_(new DamageSource(DamageType.LAVA), 4.0F);
            }
        }
    }.named("lava");
    public static final Block WATER = new Block(false, Fluids.WATER).named("water");
    /** Cherry sapling: a small plant, not solid. */
    public static final Block f_271334_ = new Block(false).named("cherry_sapling");

    private Blocks() {
    }
}

// Stand-in for Minecraft's BaseFireBlock (fire): burns living entities inside it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public class BaseFireBlock extends Block {
    public BaseFireBlock() {
        super(false, Fluids.EMPTY);
    }

    @Override
    public int lightEmission(BlockState state) {
        return 15;
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only damage is dealt; unlike Minecraft, nobody is set alight and fire-immune entities
        // are hurt too.
        if (entity instanceof LivingEntity living) {
            living.m_6469_(new DamageSource(DamageType.IN_FIRE), 1.0F);
        }
    }
}

// Stand-in for Minecraft's CampfireBlock: LIT campfires burn living entities standing in them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CampfireBlock extends Block {
    /**
     * Only LIT is defined; Minecraft's campfire also has signal_fire, waterlogged and facing.
     */
    public static final BooleanProperty f_51227_ = BooleanProperty.m_61465_("lit");
    private static final VoxelShape SHAPE = VoxelShape.box(0, 0, 0, 16, 7, 16);

    public CampfireBlock() {
        super(false, Fluids.EMPTY);
        m_49959_(m_49966_().m_61124_(f_51227_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_51227_);
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return SHAPE;
    }

    @Override
    public int lightEmission(BlockState state) {
        return state.m_61143_(f_51227_) ? 15 : 0;
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // No fire-immunity or Frost Walker check here, unlike Minecraft.
        if (state.m_61143_(f_51227_) && entity instanceof LivingEntity living) {
            living.m_6469_(new DamageSource(DamageType.IN_FIRE), 1.0F);
        }
    }
}

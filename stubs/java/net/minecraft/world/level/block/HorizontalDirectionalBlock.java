// Stand-in for Minecraft's HorizontalDirectionalBlock: a block with a horizontal FACING.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluids;

public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ =
            DirectionProperty.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    protected HorizontalDirectionalBlock() {
        this(true);
    }

    protected HorizontalDirectionalBlock(boolean solid) {
        super(solid, Fluids.EMPTY);
    }

    /**
     * The base class adds FACING itself, unlike Minecraft, where each subclass adds it.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }
}

// Stand-in for TouhouLittleMaid's BlockMaidBed: a two-part maid bed with FACING, PART and OCCUPIED.
package com.github.tartaricacid.touhoulittlemaid.block;

import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockMaidBed extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> PART = EnumProperty.m_61587_("part", BedPart.class);
    public static final BooleanProperty OCCUPIED = BooleanProperty.m_61465_("occupied");
    public static final DyeColor[] AVAILABLE_COLOR = DyeColor.values();
    /** Host-only: the one maid bed block. */
    public static final BlockMaidBed INSTANCE = new BlockMaidBed();
    private static final VoxelShape SHAPE = VoxelShape.box(0, 0, 0, 16, 9, 16);

    public BlockMaidBed() {
        super(false);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(PART, OCCUPIED);
    }

    /** Host-only: puts a free bed with its head at {@code head} facing {@code facing}, coloured by its block entity. */
    public static void place(Level level, BlockPos head, Direction facing, DyeColor color) {
        BlockState state = INSTANCE.m_49966_().m_61124_(f_54117_, facing).m_61124_(OCCUPIED, false);
        level.setBlock(head, state.m_61124_(PART, BedPart.HEAD));
        level.setBlock(head.m_121945_(facing.m_122424_()), state.m_61124_(PART, BedPart.FOOT));
        TileEntityMaidBed bed = new TileEntityMaidBed(head, level.m_8055_(head));
        bed.setColor(color);
        level.setBlockEntity(bed);
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return SHAPE;
    }
}

// Stand-in for TLM's maid bed block entity: sits on the bed's head half and carries the bed colour.
package com.github.tartaricacid.touhoulittlemaid.tileentity;

import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityMaidBed extends BlockEntity {
    private DyeColor color = DyeColor.PINK;

    public TileEntityMaidBed(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = Objects.requireNonNull(color);
    }
}

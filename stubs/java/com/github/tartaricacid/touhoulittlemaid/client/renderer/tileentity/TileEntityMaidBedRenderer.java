// Stand-in for TLM's maid bed renderer: draws its bedrock bed model from the head half, turned to the bed's facing.
package com.github.tartaricacid.touhoulittlemaid.client.renderer.tileentity;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.client.model.MaidModels;
import com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import org.joml.Quaternionf;

public class TileEntityMaidBedRenderer implements BlockEntityRenderer<TileEntityMaidBed> {
    private final BedrockModel<Entity> model = MaidModels.bed();

    public static ResourceLocation texture(TileEntityMaidBed bed) {
        return new ResourceLocation("touhou_little_maid", "textures/entity/maid_bed/" + bed.getColor().m_7912_() + ".png");
    }

    @Override
    public void m_6922_(TileEntityMaidBed bed, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                        int packedLight, int packedOverlay) {
        BlockState state = bed.getBlockState();
        if (!(state.m_60734_() instanceof BlockMaidBed) || state.m_61143_(BlockMaidBed.PART) != BedPart.HEAD) return;
        Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        poseStack.m_85836_();
        poseStack.m_252880_(0.5f, 0f, 0.5f);
        // The model's foot end runs along +z; turn it to point away from the facing (towards the foot half).
        poseStack.m_252781_(new Quaternionf().rotateY((float) Math.atan2(-facing.m_122429_(), -facing.m_122431_())));
        model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_110458_(texture(bed))), packedLight, packedOverlay,
                1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }
}

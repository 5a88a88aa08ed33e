/*
 * Draws a cloth quilt, on the client only, over maids that lie in two-block maid beds. After each
 * qualifying maid is rendered, onRenderLiving passes it to MaidSilhouette and ColliderProbe. In
 * the after-entities stage, onRenderLevelStage advances the per-frame state of MaidColliderCapture
 * and PhysicalQuilt. It then collects maids near the camera and finds each one's bed with findBed.
 * Each quilt is either handed to PhysicalQuilt or built here by draw, which lays a grid over the
 * bed axes and emits textured quads through quad and vertex. Everything is drawn in world
 * coordinates under a pose translated by the negative camera position.
 */
package com.ixdatix.client.quilt;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityMaidBed;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.ixdatix.client.quilt.collider.MaidColliderCapture;
import com.ixdatix.client.quilt.collider.QuiltWireframe;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Draws a quilt over maids sleeping in maid beds.
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well", value = Dist.CLIENT)
public final class QuiltRenderer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Geometry tuning. */
    private static final float HEAD_GAP = 0.15F;
    /**
     * Subtracted from the head-to-foot length so the bed's far end stops just inside the foot
     * block's edge.
     */
    private static final float FOOT_GAP = 0.02F;
    private static final float HALF_WIDTH = 0.5F;
    private static final float HEM_DROP = 0.2F;
    private static final float TILE_BLOCKS = 1.0F;
    /**
     * Extra length the quilt runs past bedEnd, so it overhangs the foot edge slightly.
     */
    private static final float FOOT_REACH = 0.1F;
    /**
     * Length over which the rise fades to zero at the foot end; the head end fades over a fixed
     * 0.35 instead.
     */
    private static final float END_FADE = 0.1F;
    private static final float SKIRT_OUT = 0.18F;
    private static final float SKIRT_DROP = 0.46F;
    /**
     * Small lift above the bed top so flat cloth sits just above the mattress surface.
     */
    private static final float LIE_FLAT = 0.014F;
    private static final float BULGE = 0.16F;

    /** Along-bed profile (t=0 head end -> t=1 foot end) to relative bulge height. */
    private static final float[][] PROFILE = {
            {0.00f, 0.45f}, {0.10f, 0.85f}, {0.22f, 1.05f}, {0.36f, 0.72f},
            {0.52f, 0.98f}, {0.68f, 0.60f}, {0.84f, 0.70f}, {1.00f, 0.45f}};

    private static final float BODY_BUMP = 0.07F;

    private static final float BODY_RADIUS = 0.45F;
    /**
     * How far before the body's nearest projected corner the quilt starts, never closer to the
     * head than HEAD_GAP.
     */
    private static final float HEAD_MARGIN = 0.45F;
    private static final float FOOT_MARGIN = 0.95F;
    private static final float SKIRT = 0.16F;

    /** Segment counts along and across the bed. */
    private static final int SEGMENTS = 12;
    /**
     * Grid columns across the bed; with 6, the cross coordinate s steps by 1/3 from -1 to 1.
     */
    private static final int WIDTH_SEGMENTS = 6;
    /** Bed-top height used when the bed's shape gives no usable top. */
    private static final float FALLBACK_TOP = 0.5125F;

    /** Physical quilt unless the system property ixdatix.physicalQuilt is "false". */
    private static final boolean PHYSICAL = !"false".equalsIgnoreCase(System.getProperty("ixdatix.physicalQuilt"));

    /** Counters limiting diagnostic logging to the first frames. */
    private static int STAGE_LOGS;
    private static int SLEEP_LOGS;

    private QuiltRenderer() {
    }

    /** Dye color -> quilt texture, built once. */
    private static final Map<DyeColor, ResourceLocation> TEXTURES = new EnumMap<>(DyeColor.class);
    static {
        // Only colors listed in AVAILABLE_COLOR get an entry; any other color falls back to the
        // pink texture through getOrDefault.
        for (DyeColor color : BlockMaidBed.AVAILABLE_COLOR) {
            TEXTURES.put(color, new ResourceLocation("touhou_maid_sleep_well",
                    "textures/quilt/" + color.m_7912_() + ".png"));
        }
    }

    /**
     * Captures the silhouette of sleeping maids as they are rendered.
     */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post event) {
        // Runs once per rendered qualifying maid, before the level stage of the same frame reads
        // what was captured.
        if (event.getEntity() instanceof EntityMaid maid && maid.m_5803_()) {
            MaidSilhouette.capture(maid);
            ColliderProbe.maybeDump(maid);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The quilt is drawn once per frame, after entities, so it is layered over the maids
        // already rendered.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;

        // Frame bookkeeping runs even without a level.
        MaidColliderCapture.nextFrame();
        PhysicalQuilt.beginFrame();
        // The frame hooks above have already run, so per-frame state still advances while no level
        // is loaded.
        if (level == null) {
            return;
        }

        Vec3 camera = event.getCamera().m_90583_();
        // The post-increment logs only the first three passes; SLEEP_LOGS does the same for the
        // count below.
        if (STAGE_LOGS++ < 3) LOGGER.info("[sleep_well] quilt stage running, camera=" + camera);
        // Searches a 128-block cube centred on the camera, keeping only maids for which m_5803_
        // holds.
        List<EntityMaid> sleeping = level.m_6443_(EntityMaid.class,
                new AABB(camera.f_82479_ - 64, camera.f_82480_ - 64, camera.f_82481_ - 64,
                        camera.f_82479_ + 64, camera.f_82480_ + 64, camera.f_82481_ + 64),
                LivingEntity::m_5803_);
        if (SLEEP_LOGS++ < 3) LOGGER.info("[sleep_well] sleeping maids near camera=" + sleeping.size());

        PoseStack pose = event.getPoseStack();
        // Matched by a pop on both exit paths below, so the caller's pose stack is left balanced.
        pose.m_85836_();
        // Translating by the negative camera position lets every later vertex use absolute world
        // coordinates.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        // Resolve collider matrices against the camera-relative world transform.
        MaidColliderCapture.resolveWorldMatrices(pose.m_85850_().m_252922_());
        // Drawn before the empty check, so it runs even when no maids qualify.
        QuiltWireframe.draw(pose, buffers, sleeping, camera, event.getPartialTick());
        if (sleeping.isEmpty()) {
            pose.m_85849_();
            return;
        }

        for (EntityMaid maid : sleeping) {
            // Called for every qualifying maid, even those whose bed is not found.
            MaidColliderCapture.ensureLayer(maid);
            // A maid with no two-block maid bed at, above or below its block position gets no
            // quilt.
            Bed bed = findBed(level, maid.m_20183_());
            if (bed == null) {
                continue;
            }
            // The choice is fixed for the whole session because PHYSICAL is read once at class
            // load.
            if (PHYSICAL) {
                PhysicalQuilt.render(pose, buffers, bed, maid);
            } else {
                draw(pose, buffers, level, bed, maid);
            }
        }

        pose.m_85849_();
    }

    /** Resolve (head, foot, dyeColor) from the block at, above or below the given position. */
    private static Bed findBed(ClientLevel level, BlockPos candidate) {
        // Tries the candidate block first, then the one above, then the one below; the first
        // complete bed wins.
        for (BlockPos pos : new BlockPos[]{candidate, candidate.m_7494_(), candidate.m_7495_()}) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof BlockMaidBed)) {
                continue;
            }
            BedPart part = state.m_61143_(BlockMaidBed.PART);
            Direction facing = state.m_61143_(HorizontalDirectionalBlock.f_54117_);
            // A HEAD half looks for its partner along facing.m_122424_(), any other half along
            // facing itself.
            Direction towardOther = part == BedPart.HEAD ? facing.m_122424_() : facing;
            BlockPos other = pos.m_121945_(towardOther);
            // A lone half with no maid bed beside it is skipped and the next position is tried.
            if (!(level.m_8055_(other).m_60734_() instanceof BlockMaidBed)) {
                continue;
            }
            BlockPos head = part == BedPart.HEAD ? pos : other;
            BlockPos foot = part == BedPart.HEAD ? other : pos;

            // Pink unless the head half's block entity, or failing that the foot half's, is a
            // TileEntityMaidBed.
            DyeColor color = DyeColor.PINK;
            if (level.m_7702_(head) instanceof TileEntityMaidBed headBlock) {
                color = headBlock.getColor();
            } else if (level.m_7702_(foot) instanceof TileEntityMaidBed footBlock) {
                color = footBlock.getColor();
            }
            return new Bed(head, foot, color);
        }
        return null;
    }

    private static void draw(PoseStack pose, MultiBufferSource.BufferSource buffers, ClientLevel level,
                             Bed bed, EntityMaid maid) {
        BlockState headState = level.m_8055_(bed.head());
        BlockState footState = level.m_8055_(bed.foot());
        // Bed top: the lower of the two halves' shape tops.
        double top = Math.min(headState.m_60808_(level, bed.head()).m_83297_(Direction.Axis.Y),
                footState.m_60808_(level, bed.foot()).m_83297_(Direction.Axis.Y));
        // A top outside (0, 0.6] is treated as unusable, for example a full-block shape reporting
        // 1.0.
        if (top <= 0.0 || top > 0.6) {
            // No usable mattress top in the shape: use a fixed height.
            top = FALLBACK_TOP;
        }

        Vec3 headCenter = Vec3.m_82528_(bed.head()).m_82520_(0.5, top, 0.5);
        Vec3 footCenter = Vec3.m_82528_(bed.foot()).m_82520_(0.5, top, 0.5);
        // Horizontal unit vector from head to foot; for a bed running toward +Z it is (0, 0, 1).
        Vec3 forward = new Vec3(footCenter.f_82479_ - headCenter.f_82479_, 0.0,
                footCenter.f_82481_ - headCenter.f_82481_).m_82541_();
        // Perpendicular to forward in the horizontal plane; for forward (0, 0, 1) this gives side
        // (-1, 0, 0).
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Adjacent halves are 1 block apart, so bedEnd = 1 + 0.5 - 0.02 = 1.48 measured from the
        // head centre.
        float bedEnd = (float) headCenter.m_82554_(footCenter) + 0.5F - FOOT_GAP;
        float bedBottom = (float) (headCenter.f_82480_ - top);

        // Project the maid's bounding box corners onto the bed axes.
        AABB box = maid.m_20191_();
        // Seeds chosen so the first projected corner always replaces both extremes.
        float bodyAlongMin = Float.MAX_VALUE;
        float bodyAlongMax = -Float.MAX_VALUE;
        float bodyAcrossMax = 0.0F;
        for (double cx : new double[]{box.f_82288_, box.f_82291_}) {
            for (double cz : new double[]{box.f_82290_, box.f_82293_}) {
                double dx = cx - headCenter.f_82479_;
                double dz = cz - headCenter.f_82481_;
                float along = (float) (dx * forward.f_82479_ + dz * forward.f_82481_);
                // Absolute value, because only the widest reach to either side of the centre line
                // matters.
                float across = Math.abs((float) (dx * side.f_82479_ + dz * side.f_82481_));
                bodyAlongMin = Math.min(bodyAlongMin, along);
                bodyAlongMax = Math.max(bodyAlongMax, along);
                bodyAcrossMax = Math.max(bodyAcrossMax, across);
            }
        }

        // Quilt span along the bed: from just before the body to past the foot end, at least one tile long.
        float startAlong = Math.max(HEAD_GAP, bodyAlongMin - HEAD_MARGIN);
        float endAlong = bedEnd + FOOT_REACH;
        if (endAlong - startAlong < TILE_BLOCKS) {
            startAlong = Math.max(HEAD_GAP, endAlong - TILE_BLOCKS);
        }
        float bodyCenter = (startAlong + endAlong) * 0.5F;

        // Per-slice body radius from the captured silhouette, else from the static profile.
        float[] silhouette = MaidSilhouette.sample(maid);
        // One value per grid row, so index i matches row i of the grid built below.
        float[] bodyRadius = new float[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            float t = (float) i / SEGMENTS;
            if (silhouette != null) {
                // The sample position runs from silhouette[0] at the head row down to 0 at the foot
                // row.
                float along = silhouette[0] * (1.0F - t); // head end -> foot end
                bodyRadius[i] = MaidSilhouette.radiusAt(silhouette, along);
            } else {
                // Example: t = 0.3 interpolates to about 0.861, which times 0.22 gives about 0.19.
                bodyRadius[i] = profileAt(t) * 0.22F;
            }
        }

        AABB bedBox = BedGeometry.bounds(bed.head());
        // Half of the larger horizontal extent of the bed bounds, or HALF_WIDTH when BedGeometry
        // returns none.
        float bedHalfW = bedBox == null ? HALF_WIDTH
                : (float) Math.max(bedBox.m_82362_(), bedBox.m_82385_()) * 0.5F;
        float bedTopY = bedBox == null ? (float) top : (float) Math.max(top, bedBox.f_82292_);
        // Example: bodyAcrossMax 0.3 gives min(0.5, 0.42) = 0.42, and bedHalfW 0.5 gives 0.52, so the
        // half width is 0.52. The bed term usually wins.
        float maidHalfW = Math.max(Math.min(HALF_WIDTH, Math.max(0.42F, bodyAcrossMax + 0.12F)),
                Math.min(1.00F, bedHalfW + 0.02F));
        // Full quilt width in tiles, used as the v range across the quilt so the texture repeats
        // once per block.
        float maidW = 2.0F * maidHalfW / TILE_BLOCKS;
        float skirtIn = Math.max(0.0F, bedHalfW - maidHalfW);
        float skirtReach = Math.max(0.18F, skirtIn + 0.14F);
        float pendantDrop = Math.min(0.22F, Math.max(0.12F, bedTopY - bedBottom * 0.5F));
        // Lift of the cloth above the mattress, following the maid's box height.
        float clothLift = (float) Math.min(0.42, Math.max(0.14, box.f_82292_ - headCenter.f_82480_ + 0.06));
        float skirt = clothLift + 0.06F;
        // One light value from the head block is used for every vertex of this quilt.
        int light = LevelRenderer.m_109541_(level, bed.head());
        ResourceLocation texture = TEXTURES.getOrDefault(bed.color(),
                new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/pink.png"));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));

        final int count = SEGMENTS;
        final int cross = WIDTH_SEGMENTS;
        // Quilt surface grid: each rib rises over the body and fades out at both ends.
        Vec3[][] grid = new Vec3[count + 1][cross + 1];
        float[][] deckShade = new float[count + 1][cross + 1];
        for (int i = 0; i <= count; i++) {
            float t = (float) i / count;
            float along = startAlong + (endAlong - startAlong) * t;
            // Since count equals SEGMENTS, this index is always i.
            float bulge = bodyRadius[Math.min(bodyRadius.length - 1, Math.round(t * SEGMENTS))];
            float coverHalfW = maidHalfW;
            // The rise is kept within [0.3, 0.5]. Example: bulge 0.19 gives 0.19 * 1.6 + 0.18 =
            // 0.484, which wins over clothLift + 0.06 when the lift is small.
            float rise = Math.min(0.5F, Math.max(0.3F, Math.max(bulge * 1.6F + 0.18F, clothLift + 0.06F)));
            // At the foot row along equals endAlong, so fade and rise are 0; at along = 0.15, fade
            // is 0.43.
            float fade = Math.min(1.0F, Math.min(along / 0.35F, (endAlong - along) / END_FADE));
            rise *= Math.max(0.0F, fade);

            for (int j = 0; j <= cross; j++) {
                float s = -1.0F + 2.0F * j / cross;
                float aCurve = Math.abs(s) * maidHalfW;
                float tub = 0.0F;
                // At the edge columns aCurve equals coverHalfW, so tub stays 0 and both long edges
                // lie flat on the bed.
                if (aCurve < coverHalfW && coverHalfW > 0.001F) {
                    double ratio = aCurve / coverHalfW;
                    // At the centre, ratio 0 gives the full rise; at ratio 0.5, (0.5)^0.3 is about
                    // 0.81 of the rise, giving a broad dome.
                    tub = rise * (float) Math.pow(0.5 + 0.5 * Math.cos(Math.PI * ratio), 0.30); // wide U not spike
                }
                // Each vertex is headCenter + forward*along + side*(s*maidHalfW), raised by
                // LIE_FLAT plus the tub height.
                grid[i][j] = new Vec3(headCenter.f_82479_ + forward.f_82479_ * along + side.f_82479_ * (s * maidHalfW),
                        headCenter.f_82480_ + LIE_FLAT + tub,
                        headCenter.f_82481_ + forward.f_82481_ * along + side.f_82481_ * (s * maidHalfW));
                // Shading runs from 0.72 on flat cloth to 1.0 where tub reaches 0.2 or more.
                deckShade[i][j] = 0.72F + 0.28F * Math.min(1.0F, tub / 0.2F);
            }
        }

        // Foot-end flap folding down to the mattress.
        float tailY = (float) (headCenter.f_82480_ + LIE_FLAT);
        for (int j = 0; j < cross; j++) {
            Vec3 topA = grid[count][j];
            Vec3 topB = grid[count][j + 1];
            Vec3 lowA = new Vec3(topA.f_82479_, tailY, topA.f_82481_);
            Vec3 lowB = new Vec3(topB.f_82479_, tailY, topB.f_82481_);
            float v0 = (float) j / cross * maidW;
            float v1 = (float) (j + 1) / cross * maidW;
            // u starts just past the top surface's last column, giving the flap a narrow 0.03-wide
            // strip of texture.
            float uTex = endAlong / TILE_BLOCKS + 0.02F;
            quad(consumer, pose, topA, topB, lowB, lowA, uTex, uTex + 0.03F, v0, v1, light, 0.7F, 0.52F);
        }

        // Top surface.
        for (int i = 0; i < count; i++) {
            // u is the distance along the bed in tiles, so adjacent rows share texture coordinates
            // with no seams.
            float uTex0 = (startAlong + (endAlong - startAlong) * i / count) / TILE_BLOCKS;
            float uTex1 = (startAlong + (endAlong - startAlong) * (i + 1) / count) / TILE_BLOCKS;
            for (int j = 0; j < cross; j++) {
                float v0 = (float) j / cross * maidW;
                float v1 = (float) (j + 1) / cross * maidW;
                // Corners a and b take v0 and column j's shade, c and d take v1 and column j+1's
                // shade, so shading varies across the bed but not along a single quad.
                quad(consumer, pose, grid[i][j], grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1], uTex0,
                        uTex1, v0, v1, light, deckShade[i][j], deckShade[i][j + 1]);
            }
        }

        // Hems hanging down along both long edges.
        for (int edge : new int[]{0, cross}) {
            for (int i = 0; i < count; i++) {
                Vec3 topA = grid[i][edge];
                Vec3 topB = grid[i + 1][edge];
                Vec3 lowA = topA.m_82520_(0.0, -HEM_DROP, 0.0);
                Vec3 lowB = topB.m_82520_(0.0, -HEM_DROP, 0.0);
                float uTex0 = (startAlong + (endAlong - startAlong) * i / count) / TILE_BLOCKS;
                float uTex1 = (startAlong + (endAlong - startAlong) * (i + 1) / count) / TILE_BLOCKS;
                if (edge == 0) {
                    // On edge 0 the corner order and u0/u1 are swapped, mirroring the winding of
                    // the opposite hem so the two strips face opposite ways.
                    quad(consumer, pose, topB, topA, lowA, lowB, uTex1, uTex0, 0.0F, HEM_DROP, light, 0.6F, 0.6F);
                } else {
                    quad(consumer, pose, topA, topB, lowB, lowA, uTex0, uTex1, 0.0F, HEM_DROP, light, 0.6F, 0.6F);
                }
            }
        }

        buffers.m_109912_(RenderType.m_110458_(texture));
    }

    private static void quad(VertexConsumer consumer, PoseStack pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float u0, float u1, float v0, float v1, int light, float shadeA, float shadeB) {
        // Corners go a, b, c, d in order. u switches between a-b and c-d, v switches between b-c
        // and d-a, and each pair shares one shade.
        vertex(consumer, pose, a, u0, v0, light, shadeA);
        vertex(consumer, pose, b, u1, v0, light, shadeA);
        vertex(consumer, pose, c, u1, v1, light, shadeB);
        vertex(consumer, pose, d, u0, v1, light, shadeB);
    }

    private static void vertex(VertexConsumer consumer, PoseStack pose, Vec3 position, float u, float v,
                               int light, float shade) {
        PoseStack.Pose entry = pose.m_85850_();
        // The position goes through the pose matrix and the normal is fixed at +Y through the
        // normal matrix, so lighting treats every face as upward.
        consumer.m_252986_(entry.m_252922_(), (float) position.f_82479_, (float) position.f_82480_,
                        (float) position.f_82481_)
                .m_85950_(shade, shade, shade, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(entry.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Linear interpolation of PROFILE at t, clamped to [0, 1]. */
    private static float profileAt(float t) {
        // Out-of-range t is clamped, and factor starts at the last entry as a fallback.
        float clamped = Math.max(0.0F, Math.min(1.0F, t));
        float factor = PROFILE[PROFILE.length - 1][1];
        for (int i = 0; i < PROFILE.length - 1; i++) {
            float low = PROFILE[i][0];
            float high = PROFILE[i + 1][0];
            // The first breakpoint at or beyond t picks the segment; t = 0 matches the first one
            // with local 0, giving 0.45.
            if (clamped <= high) {
                float local = (clamped - low) / (high - low);
                factor = PROFILE[i][1] + (PROFILE[i + 1][1] - PROFILE[i][1]) * local;
                break;
            }
        }
        return factor;
    }

    /**
     * Uses the same pink fallback as draw for colors missing from TEXTURES.
     */
    static ResourceLocation textureFor(DyeColor color) {
        return TEXTURES.getOrDefault(color, new ResourceLocation("touhou_maid_sleep_well", "textures/quilt/pink.png"));
    }

    /**
     * Positions of the two bed halves plus the dye color that picks the quilt texture.
     */
    record Bed(BlockPos head, BlockPos foot, DyeColor color) {
    }
}

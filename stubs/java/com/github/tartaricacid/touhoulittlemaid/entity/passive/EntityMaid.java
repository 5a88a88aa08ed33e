// Stand-in for TouhouLittleMaid's EntityMaid: owner, task, schedule, sleep point, bed sleep and chat bubbles.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.ChatBubbleManager;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.entity.schedule.ScheduleBuilder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

public class EntityMaid extends TamableAnimal {
    public static final EntityType<EntityMaid> TYPE =
            new EntityType<>(EntityMaid::new, "touhou_little_maid:maid", 0.6F, 1.5F);
    /** Her day: idle from dawn, work, idle again in the evening, rest through the night. */
    private static final Schedule DAY_SCHEDULE = new ScheduleBuilder(new Schedule())
            .m_38040_(0, Activity.f_37979_)
            .m_38040_(2000, Activity.f_37980_)
            .m_38040_(9000, Activity.f_37979_)
            .m_38040_(12000, Activity.f_37982_)
            .m_38039_();
    /** A bed whose centre is at most this far (squared) is within her reach. */
    static final double BED_REACH_SQR = 9.0D;
    static final int BED_SEARCH_XZ = 16;
    static final int BED_SEARCH_Y = 4;
    private static final double WALK_SPEED = 0.6D;

    private final SchedulePos schedulePos = new SchedulePos();
    private final ChatBubbleManager chatBubbleManager = new ChatBubbleManager();
    private IMaidTask task = TaskManager.getIdleTask();
    private String modelId = "touhou_little_maid:hakurei_reimu";
    private BlockPos bedTarget;
    private int nextBedSearch;
    private boolean headingToBed;

    public EntityMaid(EntityType<EntityMaid> type, Level level) {
        super(type, level);
        m_6274_().m_21912_(DAY_SCHEDULE);
    }

    /** Host-only: a maid of the maid type in the level (not yet added to it). */
    public EntityMaid(Level level) {
        this(TYPE, level);
    }

    public IMaidTask getTask() {
        return task;
    }

    public void setTask(IMaidTask task) {
        this.task = task == null ? TaskManager.getIdleTask() : task;
    }

    public Activity getScheduleDetail() {
        // Every maid follows the one fixed day schedule here, whereas the mod lets each maid be
        // set to a day, night or all-day schedule.
        return m_6274_().m_21932_().m_38019_((int) Math.floorMod(m_9236_().m_46468_(), 24000L));
    }

    public String getModelId() {
        return modelId;
    }

    public SchedulePos getSchedulePos() {
        return schedulePos;
    }

    public ChatBubbleManager getChatBubbleManager() {
        return chatBubbleManager;
    }

    @Override
    public void tick() {
        super.tick();
        chatBubbleManager.tick();
        if (!m_9236_().m_5776_() && m_6084_()) {
            // Bed search, walking to the bed and sleeping run straight from tick on the server,
            // whereas in the mod the maid's brain behaviours for the rest activity do this.
            restBehaviour();
        }
    }

    /** In REST she sleeps in a free maid bed within reach, else walks to one; outside REST she wakes. */
    private void restBehaviour() {
        BlockPos sleepPoint = sleepPointHere();
        if (getScheduleDetail() != Activity.f_37982_) {
            if (m_5803_()) {
                stopSleeping();
            }
            if (headingToBed) {
                m_21573_().m_26573_();
                headingToBed = false;
            }
            clearRestriction();
            bedTarget = null;
            return;
        }
        if (sleepPoint != null) {
            restrictTo(sleepPoint, BED_SEARCH_XZ);
        } else {
            clearRestriction();
        }
        if (m_5803_()) {
            BlockPos bed = getSleepingPos().orElseThrow();
            if (!(m_9236_().m_8055_(bed).m_60734_() instanceof BlockMaidBed)) {
                stopSleeping();
            }
            return;
        }
        if (m_20159_()) {
            return;
        }
        if (bedTarget == null || !isFreeBedHead(bedTarget)) {
            bedTarget = null;
            if (f_19797_ >= nextBedSearch) {
                nextBedSearch = f_19797_ + 20;
                bedTarget = findBed(sleepPoint != null ? sleepPoint : m_20183_());
            }
        }
        BlockPos goal = bedTarget != null ? bedTarget : sleepPoint;
        if (goal == null) {
            return;
        }
        if (bedTarget != null && Vec3.m_82512_(bedTarget).m_82557_(m_20182_()) <= BED_REACH_SQR) {
            m_21573_().m_26573_();
            headingToBed = false;
            startSleeping(bedTarget);
            return;
        }
        m_21573_().m_26519_(goal.m_123341_() + 0.5D, goal.m_123342_(), goal.m_123343_() + 0.5D, WALK_SPEED);
        headingToBed = true;
    }

    private BlockPos sleepPointHere() {
        return schedulePos.isConfigured() && m_9236_().m_46472_().m_135782_().equals(schedulePos.getDimension())
                ? schedulePos.getSleepPos() : null;
    }

    private boolean isFreeBedHead(BlockPos pos) {
        BlockState state = m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof BlockMaidBed && state.m_61143_(BlockMaidBed.PART) == BedPart.HEAD
                && !state.m_61143_(BlockMaidBed.OCCUPIED);
    }

    /** The free maid bed head nearest to the centre, or null. */
    private BlockPos findBed(BlockPos centre) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dy = -BED_SEARCH_Y; dy <= BED_SEARCH_Y; dy++) {
            for (int dx = -BED_SEARCH_XZ; dx <= BED_SEARCH_XZ; dx++) {
                for (int dz = -BED_SEARCH_XZ; dz <= BED_SEARCH_XZ; dz++) {
                    double dist = dx * dx + dy * dy + dz * dz;
                    if (dist < bestDist) {
                        BlockPos pos = centre.m_7918_(dx, dy, dz);
                        if (isFreeBedHead(pos)) {
                            best = pos;
                            bestDist = dist;
                        }
                    }
                }
            }
        }
        return best;
    }

    @Override
    public void startSleeping(BlockPos pos) {
        super.startSleeping(pos);
        setBedOccupied(pos, true);
    }

    @Override
    public void stopSleeping() {
        getSleepingPos().ifPresent(pos -> setBedOccupied(pos, false));
        super.stopSleeping();
    }

    /** Marks both halves of the maid bed at {@code head} occupied or free. */
    private void setBedOccupied(BlockPos head, boolean occupied) {
        Level level = m_9236_();
        BlockState state = level.m_8055_(head);
        if (!(state.m_60734_() instanceof BlockMaidBed)) {
            return;
        }
        level.setBlock(head, state.m_61124_(BlockMaidBed.OCCUPIED, occupied));
        BlockPos foot = head.m_121945_(state.m_61143_(HorizontalDirectionalBlock.f_54117_).m_122424_());
        BlockState other = level.m_8055_(foot);
        if (other.m_60734_() instanceof BlockMaidBed) {
            level.setBlock(foot, other.m_61124_(BlockMaidBed.OCCUPIED, occupied));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("MaidTask", task.getUid().toString());
        tag.m_128365_("MaidSchedulePos", schedulePos.save());
        tag.m_128359_("ModelId", modelId);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ResourceLocation uid = ResourceLocation.m_135820_(tag.m_128461_("MaidTask"));
        setTask(uid == null ? null : TaskManager.findTask(uid).orElse(null));
        schedulePos.load(tag.m_128469_("MaidSchedulePos"));
        if (tag.m_128441_("ModelId")) {
            modelId = tag.m_128461_("ModelId");
        }
    }
}

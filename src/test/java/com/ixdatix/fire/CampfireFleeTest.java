/*
 * Builds campfires in a shared server world during work hours and checks how a maid standing on
 * one reacts. A burned maid gets a navigation target and a walk-target memory 3 to 6 blocks away,
 * on a spot CampfireFleeSpot finds free of fire. If she is still on the fire after 27 ticks, she
 * is placed on that target and both are cleared. An unlit fire, or a maid riding another entity,
 * leaves both empty.
 */
package com.ixdatix.fire;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A maid burned on a lit campfire runs (or is moved) to a fire-free spot. */
class CampfireFleeTest {
    @TempDir
    static Path dir;
    static TestWorld world;

    @BeforeAll
    static void load() {
        world = TestWorld.server(dir);
        world.level.setDayTime(3000); // her work hours: no rest, no nap
    }

    private EntityMaid onCampfire(int x, int z, boolean lit) {
        // The campfire's lit property is taken from the argument.
        world.level.setBlock(new BlockPos(x, 64, z), Blocks.CAMPFIRE.m_49966_().m_61124_(CampfireBlock.f_51227_, lit));
        return world.maid(x + 0.5, z + 0.5);
    }

    @Test
    void burnedMaidFleesToAFireFreeSpotAndIsMovedWhenStuck() {
        // The fire block is 3 blocks west of the campfire, so a chosen target that did not avoid
        // it would fail the check below.
        world.level.setBlock(new BlockPos(7, 64, 10), Blocks.FIRE.m_49966_()); // near the first candidates
        EntityMaid maid = onCampfire(10, 10, true);
        world.tick(2);
        Vec3 target = maid.m_21573_().target();
        assertNotNull(target, "navigation aims somewhere");
        // This is the horizontal distance from the campfire block's centre at 10.5, 10.5; y is
        // ignored.
        double dist = Math.hypot(target.f_82479_ - 10.5, target.f_82481_ - 10.5);
        assertTrue(dist >= 3 && dist <= 6, "3..radius blocks away: " + dist);
        BlockPos feet = BlockPos.m_274446_(target);
        assertTrue(CampfireFleeSpot.isFreeOfFire(world.level, feet), "no fire around " + feet);
        WalkTarget walk = maid.m_6274_().getMemory(MemoryModuleType.f_26370_).orElseThrow();
        assertEquals(feet, walk.getTarget().currentBlockPosition());

        // After 17 ticks she is still on the block centre; by 27 she stands exactly on the target,
        // with navigation and the walk memory cleared.
        world.tick(15);
        assertEquals(new Vec3(10.5, 64, 10.5), maid.m_20182_(), "still walking, not yet stuck");
        world.tick(10);
        assertEquals(target, maid.m_20182_(), "stuck: teleported out");
        assertNull(maid.m_21573_().target());
        assertTrue(maid.m_6274_().getMemory(MemoryModuleType.f_26370_).isEmpty());
        maid.discard();
    }

    @Test
    void unlitCampfireOrRidingMaidDoesNothing() {
        EntityMaid unlit = onCampfire(-10, 10, false);
        EntityMaid rider = onCampfire(-10, -10, true);
        // An entity of the sheep type one block away serves as a mount, and the rider is burned
        // yet must not flee.
        Entity horse = new Entity(EntityType.SHEEP, world.level);
        horse.setPos(-9.5, 64, -9.5);
        rider.startRiding(horse);
        world.tick(30);
        assertTrue(rider.m_21223_() < rider.m_21233_(), "the rider is burned");
        for (EntityMaid maid : new EntityMaid[] {unlit, rider}) {
            assertNull(maid.m_21573_().target());
            assertTrue(maid.m_6274_().getMemory(MemoryModuleType.f_26370_).isEmpty());
            // y still at 64 shows neither maid was moved.
            assertEquals(64, maid.m_20186_());
            maid.discard();
        }
    }
}

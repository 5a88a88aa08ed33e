/*
 * Runs /ixdatix nap through the test server and checks the reply for each outcome. The cases are:
 * no maid in reach, too low a permission, a nap started, already asleep, naps switched off, no
 * free bed, and no player source. The owner moves far along x for each later case, so earlier
 * maids stay out of reach.
 */
package com.ixdatix.command;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.TestWorld;
import com.ixdatix.liein.LieInHandler;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Path;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /ixdatix nap and every outcome's message. */
class NapCommandTest {
    private TestWorld world;

    /**
     * The reply is the last message sent to the source, and the command result must be 1 exactly
     * when that reply reports a nap, 0 otherwise.
     */
    private String run(Entity entity, int permission) {
        CommandSourceStack source = new CommandSourceStack(entity, world.owner.m_20182_(), world.level, permission);
        int result = world.server.runCommand(source, "/ixdatix nap");
        String reply = source.messages().get(source.messages().size() - 1).getString();
        assertEquals(reply.endsWith("lies down for a nap") ? 1 : 0, result, reply);
        return reply;
    }

    /** Moves the owner to x/z with one awake maid beside her (and a free maid bed when asked). */
    private EntityMaid near(int x, boolean bed) {
        // The maid stands two blocks east of the owner, and the optional free bed is placed at x +
        // 2, z 2.
        world.owner.m_6021_(x + 0.5, 64, 0.5);
        EntityMaid maid = world.maid(x + 2.5, 0.5);
        if (bed) world.bed(x + 2, 2, null);
        return maid;
    }

    @Test
    void napNowAndItsOtherOutcomes(@TempDir Path dir) {
        world = TestWorld.server(dir);
        world.level.setDayTime(3000); // work hours: she is awake
        world.owner.m_6021_(500, 64, 500);
        assertEquals("No maid within 32 blocks", run(world.owner, 2));

        EntityMaid napper = near(0, true);
        // At permission 0 the reply mentions no maid at all, and she must not be napping.
        assertFalse(run(world.owner, 0).contains("Maid"), "needs permission 2: the command is not found");
        assertFalse(LieInHandler.isNapping(napper));
        assertEquals("Maid lies down for a nap", run(world.owner, 2));
        world.tick(2);
        assertTrue(napper.m_5803_() && LieInHandler.isNapping(napper));
        assertEquals("Maid is already asleep", run(world.owner, 2));

        // At x 200 and 300 the owner is at least 100 blocks from every earlier maid, so only the
        // new one is within 32.
        EntityMaid off = near(200, true);
        MaidCapabilities.of(off).setLieIn(false);
        assertEquals("Lie-ins and naps are switched off for Maid", run(world.owner, 2));
        near(300, false);
        assertEquals("Maid has no free maid bed nearby", run(world.owner, 2));
        // With a null entity the source has no player behind it.
        assertEquals("Only a player can send a maid to nap", run(null, 2));
    }
}

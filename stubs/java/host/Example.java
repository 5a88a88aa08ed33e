// Stand-in host's example: plays the game's part to load the mod and show what it does.
package host;

import com.github.tartaricacid.touhoulittlemaid.block.BlockMaidBed;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.ixdatix.effect.IxdaTixEffects;
import com.ixdatix.maid.MaidCapabilities;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

public final class Example {
    public static void main(String[] args) {
        ModLoader.load(Dist.DEDICATED_SERVER, Path.of("run"));

        MinecraftServer server = new MinecraftServer(Path.of("run", "world"));
        ServerLevel level = server.overworld();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.m_49966_());
        }
        ServerPlayer owner = server.addPlayer("Owner");
        owner.setPos(0.5, 64, 3.5);
        BlockPos bed = new BlockPos(2, 64, 0);
        BlockMaidBed.place(level, bed, Direction.NORTH, DyeColor.PINK);
        EntityMaid maid = new EntityMaid(level);
        maid.tame(owner);
        maid.setPos(2.5, 64, 2.5);
        maid.getSchedulePos().setSleepPos(bed, Level.OVERWORLD.m_135782_());
        level.addEntity(maid);

        // From late afternoon through her rest window into the next morning, then on while she lies
        // in (up to lieInMaxHours, 5 in-game hours by default) until she is up.
        level.setDayTime(11_900);
        for (int tick = 0; tick < 12_400 || maid.m_5803_() && tick < 17_600; tick++) {
            boolean before = maid.m_5803_();
            server.tick();
            if (before != maid.m_5803_()) {
                System.out.printf("day time %d: maid %s%n", level.m_46468_() % 24_000, maid.m_5803_() ? "fell asleep" : "woke up");
            }
        }
        // One more tick, so the mod sees her up and settles the sleep she woke from.
        server.tick();
        System.out.println("sleep count: " + MaidCapabilities.of(maid).sleepCount());
        System.out.println("vigor: " + (maid.m_21124_(IxdaTixEffects.VIGOR.get()) != null) + ", drowsy: " + (maid.m_21124_(IxdaTixEffects.DROWSY.get()) != null));
        System.out.println("advancements earned by the owner: " + owner.m_8960_().earned());
    }
}

/*
 * Registers the ixdatix command tree when commands are registered. It holds a nap subcommand
 * behind a permission check and, in the client distribution only, three debug nodes from
 * QuiltDebugCommand. The nap handler gets the executing player and collects EntityMaid instances
 * in a box around them. It picks the closest one and passes it to LieInHandler.triggerNapNow, then
 * turns the outcome into a chat message and a command result of 1 or 0.
 */
package com.ixdatix.command;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.ixdatix.client.QuiltDebugCommand;
import com.ixdatix.liein.LieInHandler;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * {@code /ixdatix nap} (permission level 2): starts a nap right now for the
 * nearest {@link EntityMaid} within {@link #SEARCH_RADIUS} blocks of the
 * executing player.
 */
@Mod.EventBusSubscriber(modid = "touhou_maid_sleep_well")
public final class IxdaTixCommands {

    /**
     * Passed to m_82400_ when the search box is built in napNearest, so a larger value scans a
     * wider area on every use of the command.
     */
    private static final double SEARCH_RADIUS = 32.0D;

    private IxdaTixCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Debug subcommands are registered only in the client distribution.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ixdatix")
                .then(Commands.m_82127_("nap")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> napNearest(ctx.getSource())));
        // The nap node is attached before this check, so it exists in every distribution; only the
        // debug children depend on it.
        if (FMLEnvironment.dist.isClient()) {
            root.then(QuiltDebugCommand.wireframeNode())
                    .then(QuiltDebugCommand.statusNode())
                    .then(QuiltDebugCommand.editorNode());
        }
        event.getDispatcher().register(root);
    }

    private static int napNearest(CommandSourceStack source) {
        Player player;
        // If getting the player throws, the exception is not propagated; the caller gets the
        // no_player message and a result of 0.
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237115_("command.sleep_well.nap.no_player"));
            return 0;
        }
        AABB box = new AABB(player.m_20183_()).m_82400_(SEARCH_RADIUS);
        List<EntityMaid> maids = player.m_9236_().m_45976_(EntityMaid.class, box);
        // Stream.min keeps the earlier of two equally ranked maids, so ties go to whichever comes
        // first in the list from m_45976_. An empty list gives null.
        EntityMaid maid = maids.stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20280_(player)))
                .orElse(null);
        if (maid == null) {
            source.m_81352_(Component.m_237115_("command.sleep_well.nap.no_maid"));
            return 0;
        }
        // Only STARTED yields 1 and reports through m_288197_. Every other outcome reports through
        // m_81352_ with the maid's m_5446_ value and yields 0, so callers can tell a started nap
        // from any refusal.
        return switch (LieInHandler.triggerNapNow(maid)) {
            case STARTED -> {
                source.m_288197_(() -> Component.m_237110_("command.sleep_well.nap.started", maid.m_5446_()), false);
                yield 1;
            }
            case ALREADY_SLEEPING -> {
                source.m_81352_(Component.m_237110_("command.sleep_well.nap.already", maid.m_5446_()));
                yield 0;
            }
            case SWITCH_OFF -> {
                source.m_81352_(Component.m_237110_("command.sleep_well.nap.switch_off", maid.m_5446_()));
                yield 0;
            }
            case NO_BED -> {
                source.m_81352_(Component.m_237110_("command.sleep_well.nap.no_bed", maid.m_5446_()));
                yield 0;
            }
        };
    }
}

/*
 * Builds client command nodes for inspecting collider capture and opening the quilt editor.
 * "wireframe" toggles QuiltWireframe, "status" lists sleeping maids near the command source with
 * their captured box counts, bounds and frame age, and "quilt" opens CustomQuiltScreen for the
 * closest maid around the player. Handlers return 0 when nothing is found and a positive count
 * otherwise, and all output goes through say.
 */
package com.ixdatix.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.ixdatix.client.quilt.collider.ColliderSet;
import com.ixdatix.client.quilt.collider.MaidColliderCapture;
import com.ixdatix.client.quilt.collider.QuiltWireframe;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 调试命令：显示采集线框，报告附近睡觉女仆采集到的盒子，并可直接打开被子编辑器。
 */
public final class QuiltDebugCommand {

    private QuiltDebugCommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> wireframeNode() {
        // Without on or off the node prints the help text instead.
        return Commands.m_82127_("wireframe")
                .then(Commands.m_82127_("on").executes(ctx -> wireframe(ctx, true)))
                .then(Commands.m_82127_("off").executes(ctx -> wireframe(ctx, false)))
                .executes(QuiltDebugCommand::help);
    }

    /**
     * /ixdatix quilt — 为 16 格内最近的女仆打开被子编辑器。
     */
    public static LiteralArgumentBuilder<CommandSourceStack> editorNode() {
        return Commands.m_82127_("quilt").executes(QuiltDebugCommand::openEditor);
    }

    private static int openEditor(CommandContext<CommandSourceStack> ctx) {
        Minecraft mc = Minecraft.m_91087_();
        // Needs both a player and a level; without them the command reports nothing and returns 0.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return 0;

        // Searches the player's bounding box grown by 16 blocks on each side, then keeps the maid
        // with the smallest m_20280_ value.
        List<EntityMaid> near = mc.f_91073_.m_45976_(EntityMaid.class,
                mc.f_91074_.m_20191_().m_82400_(16.0));
        if (near.isEmpty()) {
            say(ctx, "[被子] 附近没有女仆", ChatFormatting.YELLOW);
            return 0;
        }
        EntityMaid nearest = near.get(0);
        double best = Double.MAX_VALUE;
        for (EntityMaid m : near) {
            double d = m.m_20280_(mc.f_91074_);
            if (d < best) {
                best = d;
                nearest = m;
            }
        }

        final EntityMaid target = nearest;
        // Opening is handed to mc.execute so the screen is set after the command handler returns;
        // the maid's current style id and params seed the editor.
        mc.execute(() -> mc.m_91152_(new CustomQuiltScreen(
                target.m_19879_(), ClientQuiltStyles.of(target), ClientQuiltStyles.paramsOf(target))));
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> statusNode() {
        return Commands.m_82127_("status").executes(QuiltDebugCommand::status);
    }

    private static int help(CommandContext<CommandSourceStack> ctx) {
        // Lists only the wireframe and status commands.
        say(ctx, "/ixdatix wireframe on|off  — 显示/隐藏采集线框（蓝=身体，暗=软部件）", ChatFormatting.AQUA);
        say(ctx, "/ixdatix status            — 报告附近睡觉女仆的盒子数与范围", ChatFormatting.AQUA);
        return 1;
    }

    private static int wireframe(CommandContext<CommandSourceStack> ctx, boolean on) {
        QuiltWireframe.setEnabled(on);
        say(ctx, "[被子] 线框已" + (on ? "打开" : "关闭"), on ? ChatFormatting.GREEN : ChatFormatting.GRAY);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        Vec3 p = src.m_81371_();
        // Searches a 96-block cube centred on the source position, keeping only entities that pass
        // m_5803_.
        List<EntityMaid> sleeping = src.m_81372_().m_6443_(EntityMaid.class,
                new AABB(p.f_82479_ - 48, p.f_82480_ - 48, p.f_82481_ - 48,
                        p.f_82479_ + 48, p.f_82480_ + 48, p.f_82481_ + 48), LivingEntity::m_5803_);

        if (sleeping.isEmpty()) {
            say(ctx, "[被子] 附近没有睡着的女仆", ChatFormatting.YELLOW);
            return 0;
        }

        say(ctx, "[被子] 附近睡着 " + sleeping.size() + " 只：", ChatFormatting.AQUA);
        for (EntityMaid m : sleeping) {
            ColliderSet set = MaidColliderCapture.get(m);
            // A maid with no capture, or an empty one, is reported in red and skipped.
            if (set == null || set.boxes.isEmpty()) {
                say(ctx, "  " + shortId(m) + " 盒子=无（采集失败）", ChatFormatting.RED);
                continue;
            }
            // Read as min x, y, z then max x, y, z: sizes are max minus min, and frame age is the
            // frame counter minus the capture frame.
            float[] b = set.bounds;
            // 盒子少于 100 时标红。
            ChatFormatting fmt = set.boxes.size() < 100 ? ChatFormatting.RED : ChatFormatting.WHITE;
            say(ctx, String.format(Locale.ROOT,
                    "  %s 盒子=%d 尺寸=%.2fx%.2fx%.2f 范围Y=%.2f..%.2f 帧龄=%d",
                    shortId(m), set.boxes.size(),
                    b[3] - b[0], b[4] - b[1], b[5] - b[2], b[1], b[4],
                    MaidColliderCapture.frameCounter() - set.captureFrame), fmt);
        }
        // Returns how many sleeping maids were found, including failed captures.
        return sleeping.size();
    }

    private static String shortId(EntityMaid m) {
        // The first eight characters of the UUID keep each line short.
        return m.m_20148_().toString().substring(0, 8);
    }

    private static void say(CommandContext<CommandSourceStack> ctx, String msg, ChatFormatting fmt) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg).m_130940_(fmt), false);
    }
}

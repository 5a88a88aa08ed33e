// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission; keeps replies.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final List<Component> messages = new ArrayList<>();
    private final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
    }

    public List<Component> messages() {
        return messages;
    }

    public List<Component> failures() {
        return failures;
    }

    public Entity entity() {
        return entity;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Vec3 m_81371_() {
        return position;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public void m_81352_(Component message) {
        messages.add(message);
        failures.add(message);
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // Ignores broadcastToOps, while Minecraft also relays the message to operators when it is
        // true, subject to game rules.
        messages.add(message.get());
    }
}

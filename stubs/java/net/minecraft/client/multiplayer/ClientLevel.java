// Stand-in for Minecraft's ClientLevel: the client's view of a server level (same blocks, entities and time).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level shown;

    public ClientLevel(Level shown) {
        super(shown);
        this.shown = shown;
    }

    /** Host: the server level this view shows. */
    public Level shown() {
        return shown;
    }
}

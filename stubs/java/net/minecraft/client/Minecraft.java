// Stand-in for Minecraft's client: one instance per JVM with level, player, screen, font, toasts and resources.
package net.minecraft.client;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Font FONT = new Font();
    private static Minecraft instance;
    public final File f_91069_;
    public final Font f_91062_ = FONT;
    public final GameRenderer f_91063_ = new GameRenderer();
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public Player f_91074_;
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderers = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderers = new BlockEntityRenderDispatcher();
    private final ResourceManager resources = ResourceManager.classpath("assets");
    private final ToastComponent toasts = new ToastComponent();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private final int width;
    private final int height;
    @Nullable
    private Screen screen;

    /** Host: creates the client (the one returned by m_91087_) with a GUI-scaled window size. */
    public Minecraft(File gameDir, int width, int height) {
        this.f_91069_ = gameDir;
        this.width = width;
        this.height = height;
        instance = this;
    }

    public Minecraft(File gameDir) {
        this(gameDir, 427, 240);
    }

    @Nullable
    public static Minecraft m_91087_() {
        return instance;
    }

    /** The font widgets draw with, also when no client exists. */
    public static Font font() {
        return FONT;
    }

    /** A file under assets/namespace/path on the classpath, or null. */
    @Nullable
    public static URL asset(ResourceLocation location) {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        URL url = cl == null ? null : cl.getResource(name);
        return url != null ? url : Minecraft.class.getClassLoader().getResource(name);
    }

    /**
     * Only stores the screen and calls init, whereas Minecraft's setScreen also calls removed on
     * the old screen and, given null with no level loaded, opens the title screen.
     */
    public void m_91152_(@Nullable Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, width, height);
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** On the client thread the task runs now; from other threads it waits for runTasks(). */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public ToastComponent m_91300_() {
        return toasts;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resources;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderers;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderers;
    }

    /** Host: draws the current screen and the toasts with the mouse at (mouseX, mouseY). */
    public GuiGraphics renderGui(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(width, height);
        if (screen != null) screen.m_88315_(graphics, mouseX, mouseY, 0f);
        List<Toast> shown = toasts.toasts();
        for (int i = 0; i < shown.size(); i++) shown.get(i).draw(graphics, f_91062_, width - 160, i * 32);
        return graphics;
    }
}

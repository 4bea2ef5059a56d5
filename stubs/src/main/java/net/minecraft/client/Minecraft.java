// Stand-in for Minecraft's net.minecraft.client.Minecraft: the host game is not available here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client: player, level, open screen, resources and textures. The launcher creates it, calls
 * registerClientEvents once and connect(...), then tick() per game tick and renderFrame(...) for a
 * plain frame (no pixels: it posts the render events, poses the entity models and records GUI text).
 */
public class Minecraft {
    /**
     * Every entity gets this fixed full-bright light, whereas the game looks up the packed light
     * at each entity's position.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static Minecraft instance;

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ResourceManager resourceManager = ResourceManager.classpath("assets");
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Unlike the game, the screen being replaced gets no removed() call, no screen events are
     * posted, and null with no level opens no title screen.
     */
    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    /** Client start-up on the mod bus: key mappings, layer definitions, renderers, colour handlers; then builds the renderers. */
    public void registerClientEvents(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(entityRenderDispatcher.getModelSet()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderDispatcher));
        modBus.post(new RegisterColorHandlersEvent.Block(blockColors));
        modBus.post(new RegisterColorHandlersEvent.Item(itemColors, blockColors));
        entityRenderDispatcher.createRenderers();
    }

    /** Joins the in-process server as this player: the client level mirrors the world and payloads flow both ways. */
    public void connect(MinecraftServer server, Level world, Player localPlayer) {
        this.level = new ClientLevel(world);
        this.player = localPlayer;
        NetworkRegistry.connectClient(() -> this.player, server);
    }

    public void disconnect() {
        NetworkRegistry.disconnectClient();
        setScreen(null);
        this.level = null;
        this.player = null;
    }

    /** One client tick, as ClientTickEvent.Pre/Post on the game bus. */
    public void tick() {
        // Nothing runs between Pre and Post here, whereas the game runs its whole client tick,
        // world and input included, between them.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A plain frame; returns the GuiGraphics holding the text the HUD and the open screen drew. */
    public GuiGraphics renderFrame(float partialTick) {
        DeltaTracker delta = runsNormally -> partialTick;
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        buffers.clear();
        if (level != null && player != null) {
            renderLevel(partialTick, delta, buffers);
        }
        GuiGraphics graphics = new GuiGraphics(this, buffers);
        if (player != null && !options.hideGui) {
            for (ResourceLocation layer : VanillaGuiLayers.ALL) {
                // Nothing is drawn between Pre and Post here, whereas the game draws the vanilla
                // layer there.
                if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, graphics)).isCanceled()) {
                    NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, graphics));
                }
            }
        }
        if (screen != null) {
            // The mouse is always reported at 0,0 here, whereas the game passes the real cursor
            // position, so hover differs.
            screen.render(graphics, 0, 0, partialTick);
        }
        return graphics;
    }

    private void renderLevel(float partialTick, DeltaTracker delta, MultiBufferSource.BufferSource buffers) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player, !options.getCameraType().isFirstPerson(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        PoseStack poseStack = new PoseStack();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ALL) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity entity : level.getAllEntities()) {
                    renderEntity(entity, camera, partialTick, poseStack, buffers);
                }
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, delta, camera));
        }
    }

    /** Players get RenderPlayerEvent Pre/Post (they have no model here); other entities go through their renderer. */
    private void renderEntity(Entity entity, Camera camera, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        if (entity == player && !camera.isDetached()) {
            return;
        }
        Vec3 cameraPos = camera.getPosition();
        double x = entity.xOld + (entity.getX() - entity.xOld) * partialTick - cameraPos.x;
        double y = entity.yOld + (entity.getY() - entity.yOld) * partialTick - cameraPos.y;
        double z = entity.zOld + (entity.getZ() - entity.zOld) * partialTick - cameraPos.z;
        // Players are only posed through the events here, whereas the game posts them from its
        // player renderer, which draws the model between them.
        if (entity instanceof Player renderedPlayer) {
            poseStack.pushPose();
            poseStack.translate(x, y, z);
            if (!NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(renderedPlayer, partialTick, poseStack)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(renderedPlayer, partialTick, poseStack));
            }
            poseStack.popPose();
        } else {
            entityRenderDispatcher.render(entity, x, y, z, entity.getYRot(), partialTick, poseStack, buffers, FULL_BRIGHT);
        }
    }
}

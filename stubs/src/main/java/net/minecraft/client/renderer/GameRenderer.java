// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.20.1, with Forge's viewport and screen-render events): one frame's camera, projection, passes and HUD overlays; nothing is drawn.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private static final float DEG = (float) Math.PI / 180F;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private double fov = 70.0;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** The field of view of the last level pass, in degrees. */
    public double fov() {
        return fov;
    }

    /** render(partialTick, nanoTime, renderLevel): the level pass and the HUD, then the open screen between Forge's Render.Pre/Post. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            m_109089_(partialTick, nanoTime, new PoseStack());
            minecraft.gui.render(new GuiGraphics(minecraft), partialTick);
        }
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            Window window = minecraft.m_91268_();
            int mouseX = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / window.m_85443_());
            int mouseY = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / window.m_85444_());
            GuiGraphics graphics = new GuiGraphics(minecraft);
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY, partialTick))) {
                screen.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, partialTick));
        }
    }

    /** renderLevel(partialTick, nanoTime, pose): camera from the player's eyes, Forge's FOV and angle events, then the level stages. */
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        // Starts from a fixed 70 degrees; vanilla starts from the player's FOV option and applies
        // its modifiers before firing this event.
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(this, mainCamera, partialTick, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();
        Window window = minecraft.m_91268_();
        float aspect = (float) window.m_85443_() / Math.max(1, window.m_85444_());
        // Fixed far plane of 768; vanilla's far plane follows the render distance.
        Matrix4f projection = new Matrix4f().setPerspective((float) fov * DEG, aspect, 0.05F, 768.0F);

        LocalPlayer player = minecraft.f_91074_;
        mainCamera.f_90560_ = false;
        // Uses the current eye position and rotation, not interpolated by partialTick as vanilla's
        // camera setup does.
        mainCamera.m_90581_(player.m_146892_());
        mainCamera.m_90572_(player.m_146908_(), player.m_146909_());
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick,
                mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());
        pose.m_252781_(new Quaternionf().rotationZ(angles.getRoll() * DEG));
        pose.m_252781_(new Quaternionf().rotationX(mainCamera.m_90589_() * DEG));
        pose.m_252781_(new Quaternionf().rotationY((mainCamera.m_90590_() + 180.0F) * DEG));
        minecraft.f_91060_.m_109599_(pose, partialTick, nanoTime, true, mainCamera, this, null, projection);
    }
}

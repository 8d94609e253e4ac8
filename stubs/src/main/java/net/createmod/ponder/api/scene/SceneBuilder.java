// Stand-in for net.createmod.ponder.api.scene.SceneBuilder (Ponder): plain working replacement.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.InputWindowElement;
import net.createmod.ponder.foundation.element.PonderElementBase;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Writes a scene's script: settings take effect at once, everything else is queued as instructions. */
public class SceneBuilder {
    private final PonderScene scene;
    private final WorldInstructions world = new WorldInstructions();
    private final OverlayInstructions overlay = new OverlayInstructions();
    private final EffectInstructions effects = new EffectInstructions();

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() { return scene; }
    public WorldInstructions world() { return world; }
    public OverlayInstructions overlay() { return overlay; }
    public EffectInstructions effects() { return effects; }

    /** The scene's id (under the registering mod's namespace) and title. */
    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
    }

    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.setBasePlate(xOffset, zOffset, basePlateSize);
    }

    public void scaleSceneView(float factor) {
        scene.setScaleFactor(factor);
    }

    /** Shows the base plate's blocks (layer 0 within the plate). */
    public void showBasePlate() {
        addInstruction(s -> {
            int x = s.getBasePlateOffsetX(), z = s.getBasePlateOffsetZ(), n = s.getBasePlateSize();
            if (n > 0) s.show(Selection.of(x, 0, z, x + n - 1, 0, z + n - 1));
        });
    }

    /** Waits the given ticks before the instructions after it start. */
    public void idle(int ticks) {
        addInstruction(new TickingInstruction(true, ticks) {
        });
    }


    public void rotateCameraY(float degrees) {
        addInstruction(s -> s.rotateCameraY(degrees));
    }

    public void markAsFinished() {
        addInstruction(PonderScene::markAsFinished);
    }

    public void addInstruction(PonderInstruction instruction) {
        scene.addInstruction(instruction);
    }

    public void addInstruction(Consumer<PonderScene> callback) {
        scene.addInstruction(PonderInstruction.simple(callback));
    }

    /** An element shown for a number of ticks from when its instruction runs (not blocking). */
    private void showFor(PonderElementBase element, int ticks, Consumer<PonderScene> onShow) {
        addInstruction(new TickingInstruction(false, ticks) {
            @Override
            protected void firstTick(PonderScene s) {
                s.addElement(element);
                onShow.accept(s);
            }

            @Override
            public void tick(PonderScene s) {
                super.tick(s);
                if (isComplete()) s.removeElement(element);
            }
        });
    }

    public class WorldInstructions {
        /**
         * Ponder fades the section in from fadeInDirection, but this stub ignores the direction
         * and shows the selection at once.
         */
        public void showSection(Selection selection, Direction fadeInDirection) {
            addInstruction(s -> s.show(selection));
        }


    }

    public class OverlayInstructions {
        public TextElementBuilder showText(int duration) {
            TextWindowElement element = new TextWindowElement(duration);
            showFor(element, duration, s -> {
                element.setShownAt(s.getCurrentTime());
                if (element.isKeyFrame()) s.addKeyframe(s.getCurrentTime());
            });
            return new TextElementBuilder(element);
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            InputWindowElement element = new InputWindowElement(sceneSpace, direction, duration);
            showFor(element, duration, s -> element.setShownAt(s.getCurrentTime()));
            return new InputElementBuilder(element);
        }

        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) {
            // Ponder draws an outline keyed by slot that eases toward the box, but this stub draws
            // nothing, ignores slot and only records a line of text.
            addInstruction(s -> s.recordEffect("outline " + color + " " + boundingBox + " for " + duration));
        }
    }

    public class EffectInstructions {
        public void indicateSuccess(BlockPos pos) {
            // Ponder shows a visual effect at the position, but this stub only records a line of
            // text.
            addInstruction(s -> s.recordEffect("success " + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_()));
        }

        /** A particle per emitter call at the location, amountPerCycle each tick for cycles ticks. */
        public ParticleEmitter simpleParticleEmitter(ParticleOptions data, Vec3 motion) {
            return (world, x, y, z) -> world.m_7106_(data, x, y, z, motion.f_82479_, motion.f_82480_, motion.f_82481_);
        }

        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
            addInstruction(new TickingInstruction(false, cycles) {
                @Override
                protected void firstTick(PonderScene s) {
                    s.recordEffect("particles at " + location + " x" + amountPerCycle + " for " + cycles);
                }

                @Override
                public void tick(PonderScene s) {
                    super.tick(s);
                    // Ponder treats the fractional part of amountPerCycle as the chance of one
                    // extra particle each tick, but here it is rounded, so 0.4 emits nothing and
                    // 1.5 emits two every tick.
                    for (int i = 0; i < Math.round(amountPerCycle); i++) {
                        emitter.create(s.getWorld(), location.f_82479_, location.f_82480_, location.f_82481_);
                    }
                }
            });
        }
    }
}

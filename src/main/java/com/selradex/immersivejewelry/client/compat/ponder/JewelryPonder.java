/*
 * Connects the jewelry demonstrations to Ponder on the client. init registers the scene plugin and
 * gives the handbook a launcher that opens a lesson's Ponder screen. It also registers a clock
 * that reads Ponder scene time, and a resource-reload hook that drops the cached actor model.
 * compileAll builds every lesson's scenes without a screen and reports each failure as a string.
 */
package com.selradex.immersivejewelry.client.compat.ponder;

import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.guide.HandbookNavigator;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.presentation.PresentationClock;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.ui.AbstractPonderScreen;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Client entry point for the Ponder demonstrations. */
public final class JewelryPonder {
	public static void init() {
		PonderIndex.addPlugin(new JewelryPonderPlugin());
		HandbookNavigator.setLauncher(new HandbookNavigator.TutorialLauncher() {
			@Override
			public boolean open(final Lessons lesson) {
				// A lesson opens on the first component JewelryPonderPlugin lists for it. The
				// screen opens only when the lesson's tag is registered and scenes exist for that
				// component; otherwise the launcher returns false.
				final ResourceLocation component = JewelryPonderPlugin.components(lesson).get(0);
				final PonderTag tag = PonderIndex.getTagAccess().getRegisteredTag(lesson.tagId());
				if (tag != null && PonderIndex.getSceneAccess().doScenesExistForId(component)) {
					ScreenOpener.transitionTo(PonderUI.of(new ItemStack(JewelryPonderPlugin.item(component)), tag));
					return true;
				}
				return false;
			}

			@Override
			public boolean available() {
				return true;
			}

			@Override
			public boolean showing() {
				// True while any Ponder screen is open, not only one of these lessons.
				return Minecraft.m_91087_().f_91080_ instanceof AbstractPonderScreen;
			}
		});
		// Presentation code inside a Ponder level then follows scene time instead of world time.
		PresentationClock.register(JewelryPonder::sceneTime);
		// The reload hook is added only when the client's resource manager accepts listeners;
		// otherwise the cached model is never dropped by a reload.
		if (Minecraft.m_91087_().m_91098_() instanceof ReloadableResourceManager manager) {
			manager.m_7217_((ResourceManagerReloadListener) r -> reload());
		}
	}

	/** The scene's clock for a Ponder level; empty for any other level or when no scene is set. */
	static OptionalDouble sceneTime(final Level level) {
		if (level instanceof PonderLevel ponder && ponder.scene != null) {
			// Partial ticks are added so the clock advances smoothly between scene ticks.
			return OptionalDouble.of(ponder.scene.getCurrentTime() + PonderUI.getPartialTicks());
		}
		return OptionalDouble.empty();
	}

	public static void reload() {
		JewelerActor.reload();
	}

	/**
	 * Compiles every lesson's scenes outside any screen and returns one line per lesson that failed
	 * to compile or has no scene with its id. Meant for tests.
	 */
	public static List<String> compileAll() {
		final List<String> problems = new ArrayList<>();
		for (final Lessons lesson : Lessons.values()) {
			// Exceptions are caught per lesson, so one broken scene is logged and recorded while
			// the remaining lessons still compile.
			try {
				final List<PonderScene> scenes = PonderIndex.getSceneAccess()
						.compile(JewelryPonderPlugin.components(lesson).get(0));
				// A lesson whose scenes compile still counts as a problem if none of them carries
				// its sceneId.
				if (scenes.stream().noneMatch(s -> s.getId().equals(lesson.sceneId()))) {
					problems.add(lesson.id() + ": no scene");
				}
			} catch (final RuntimeException e) {
				ImmersiveJewelry.LOGGER.error("Demonstration {} could not be compiled",
						lesson.id(), e);
				problems.add(lesson.id() + ": " + e);
			}
		}
		// An empty list means every lesson compiled and has its scene.
		return problems;
	}

	private JewelryPonder() {
	}
}

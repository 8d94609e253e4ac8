// Stand-in for net.minecraft.client.sounds.SoundManager (Minecraft 1.20.1): records what is played and ticks tickable sounds; no audio output.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    /** play. */
    public void m_120367_(SoundInstance sound) {
        // Unlike Minecraft, nothing is heard and nothing is skipped for low volume or an unknown
        // sound: every sound is recorded.
        played.add(sound);
        if (sound instanceof TickableSoundInstance || sound.m_7775_()) active.add(sound);
    }



    /** Every sound played so far, in order (tests read it). */
    public List<SoundInstance> played() {
        return played;
    }

    /** Sounds still going (looping or ticking and not stopped). */
    public List<SoundInstance> active() {
        return active;
    }

    /** One client tick: tickable sounds tick; stopped ones end. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.m_7801_()) tickable.m_7788_();
                if (tickable.m_7801_()) active.remove(sound);
            }
        }
    }
}

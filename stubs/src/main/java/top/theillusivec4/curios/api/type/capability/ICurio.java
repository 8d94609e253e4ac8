// Stand-in for top.theillusivec4.curios.api.type.capability.ICurio (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.sounds.SoundEvent;

public interface ICurio {
    final class SoundInfo {
        /**
         * No getter reads this sound here; Curios' SoundInfo offers getSoundEvent.
         */
        private final SoundEvent soundEvent;
        private final float volume;
        private final float pitch;

        public SoundInfo(SoundEvent soundEvent, float volume, float pitch) {
            this.soundEvent = soundEvent;
            this.volume = volume;
            this.pitch = pitch;
        }


        public float getVolume() {
            return volume;
        }

        public float getPitch() {
            return pitch;
        }
    }
}

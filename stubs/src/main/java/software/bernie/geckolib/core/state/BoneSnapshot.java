// Stand-in for software.bernie.geckolib.core.state.BoneSnapshot (GeckoLib 4): plain data holder.
package software.bernie.geckolib.core.state;

import software.bernie.geckolib.cache.object.GeoBone;

/** A copy of a bone's rotation, offset and scale at one moment. */
public class BoneSnapshot {
    private final GeoBone bone;
    private final float rotX, rotY, rotZ, offsetX, offsetY, offsetZ, scaleX, scaleY, scaleZ;

    public BoneSnapshot(GeoBone bone) {
        this.bone = bone;
        this.rotX = bone.getRotX();
        this.rotY = bone.getRotY();
        this.rotZ = bone.getRotZ();
        this.offsetX = bone.getPosX();
        this.offsetY = bone.getPosY();
        this.offsetZ = bone.getPosZ();
        this.scaleX = bone.getScaleX();
        this.scaleY = bone.getScaleY();
        this.scaleZ = bone.getScaleZ();
    }

    public GeoBone getBone() { return bone; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
}

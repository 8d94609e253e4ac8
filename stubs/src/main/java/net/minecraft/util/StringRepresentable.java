// Stand-in for net.minecraft.util.StringRepresentable (Minecraft 1.20.1): plain working replacement.
package net.minecraft.util;

/**
 * Only the serialized name is here; Minecraft's interface adds static codec helpers.
 */
public interface StringRepresentable {
    /** getSerializedName */
    String m_7912_();
}

// Stand-in for net.minecraft.core.Position (Minecraft 1.20.1): plain working replacement.
package net.minecraft.core;

public interface Position {
    /** x */ double m_7096_();
    /** y */ double m_7098_();
    /** z */ double m_7094_();
}

// Stand-in for net.minecraftforge.client.settings.IKeyConflictContext (Forge 1.20.1): plain working replacement.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}

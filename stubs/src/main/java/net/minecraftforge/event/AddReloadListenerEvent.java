// Stand-in for net.minecraftforge.event.AddReloadListenerEvent (Forge 1.20.1): plain working replacement.
// Posted on the game bus when server data (re)loads; the host then runs getListeners() over the
// data resources. Forge builds it from ReloadableServerResources; here the host hands over the
// registry access, whose bound tags the condition context answers from.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.crafting.conditions.ConditionContext;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.eventbus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final ICondition.IContext conditionContext;
    private final RegistryAccess registryAccess;

    public AddReloadListenerEvent(RegistryAccess registryAccess) {
        this(new ConditionContext(registryAccess), registryAccess);
    }

    public AddReloadListenerEvent(ICondition.IContext conditionContext, RegistryAccess registryAccess) {
        this.conditionContext = conditionContext;
        this.registryAccess = registryAccess;
    }

    public void addListener(PreparableReloadListener listener) {
        // The listener is stored as given, whereas Forge wraps each added listener before storing
        // it.
        listeners.add(listener);
    }

    /** The listeners added by handlers, in order, for the host to run. */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    public ICondition.IContext getConditionContext() {
        return conditionContext;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }
}

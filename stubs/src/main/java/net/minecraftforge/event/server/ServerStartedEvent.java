// Stand-in for net.minecraftforge.event.server.ServerStartedEvent (Forge 1.20.1): plain working replacement.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}

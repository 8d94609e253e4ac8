// Stand-in for net.minecraftforge.event.server.ServerStartingEvent (Forge 1.20.1): plain working replacement.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}

// Stand-in for net.minecraftforge.event.server.ServerStoppingEvent (Forge 1.20.1): plain working replacement.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}

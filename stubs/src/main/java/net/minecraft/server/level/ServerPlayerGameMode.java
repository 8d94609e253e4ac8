// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft 1.20.1): the player's game mode,
// kept as its name (survival, creative, adventure, spectator) and applied to the player's abilities.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private String mode = "survival";

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public String mode() { return mode; }
    public boolean isCreative() { return mode.equals("creative"); }
    public boolean isSpectator() { return mode.equals("spectator"); }

    /** Sets the mode by name and updates the abilities as vanilla's GameType does. */
    public void setMode(String name) {
        switch (name) {
            case "survival", "creative", "adventure", "spectator" -> mode = name;
            default -> throw new IllegalArgumentException("Unknown game mode " + name);
        }
        Abilities a = f_9245_.m_150110_();
        boolean creative = isCreative(), spectator = isSpectator();
        a.f_35936_ = creative || spectator;
        a.f_35937_ = creative;
        a.f_35934_ = creative || spectator;
        a.f_35938_ = !spectator && !mode.equals("adventure");
        if (!a.f_35936_) a.f_35935_ = false;
        if (spectator) a.f_35935_ = true;
    }

    void copyFrom(ServerPlayerGameMode other) { setMode(other.mode); }
}

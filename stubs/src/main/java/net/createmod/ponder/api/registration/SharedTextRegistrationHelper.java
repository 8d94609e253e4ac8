// Stand-in for net.createmod.ponder.api.registration.SharedTextRegistrationHelper (Ponder): plain working replacement.
package net.createmod.ponder.api.registration;

/** Registers text that any scene can show, under {@code <plugin namespace>:<key>}. */
public interface SharedTextRegistrationHelper {
    void registerSharedText(String key, String en);
}

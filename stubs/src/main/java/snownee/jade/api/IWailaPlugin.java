// Stand-in for snownee.jade.api.IWailaPlugin (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {}

    default void registerClient(IWailaClientRegistration registration) {}
}

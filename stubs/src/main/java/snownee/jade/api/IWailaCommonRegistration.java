// Stand-in for snownee.jade.api.IWailaCommonRegistration (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

public interface IWailaCommonRegistration {
}

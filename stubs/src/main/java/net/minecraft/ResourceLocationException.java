// Stand-in for net.minecraft.ResourceLocationException (Minecraft 1.20.1): plain working replacement.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
    public ResourceLocationException(String message, Throwable cause) { super(message, cause); }
}

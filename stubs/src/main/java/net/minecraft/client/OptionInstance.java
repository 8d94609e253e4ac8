// Stand-in for net.minecraft.client.OptionInstance (Minecraft 1.20.1): a plain settable option value.
package net.minecraft.client;

public final class OptionInstance<T> {
    /**
     * The value is fixed once built; vanilla has a validated setter.
     */
    private T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }

}

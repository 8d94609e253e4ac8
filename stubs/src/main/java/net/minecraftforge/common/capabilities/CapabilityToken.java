// Stand-in for net.minecraftforge.common.capabilities.CapabilityToken (Forge 1.20.1): plain working replacement.
// Subclassed anonymously (new CapabilityToken<>(){}) so the type argument is kept in the class file.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    /**
     * Reflection here; Forge fills this body in with a class transformer.
     */
    protected final String getType() {
        Type t = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (t instanceof ParameterizedType p) t = p.getRawType();
        return t instanceof Class<?> c ? c.getName() : t.getTypeName();
    }

    @Override
    public String toString() {
        return "CapabilityToken[" + getType() + "]";
    }
}

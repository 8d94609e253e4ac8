// Stand-in for snownee.jade.api.WailaPlugin (Jade 11, Forge 1.20.1): plain working replacement.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    /** Mod id the plugin needs; empty for none. */
    String value() default "";
}

// Stand-in for NeoForge 21.1: net.neoforged.neoforge.gametest.PrefixGameTestTemplate. Holds only the members this mod calls.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface PrefixGameTestTemplate {
	/** Whether test template names are prefixed with the class name. */
	boolean value() default true;
}

// Stand-in for NeoForge 21.1: net.neoforged.neoforge.gametest.GameTestHolder. Holds only the members this mod calls.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
	/** The namespace of the test templates. */
	String value() default "minecraft";
}

// Stand-in for afinal's @ViewInject annotation: marks a field to be filled by
// FinalActivity.initInjectedView with the view of the given id, optionally wiring a click method.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    /** Id of the view looked up with findViewById. */
    int id();

    /** Name of a method on the target taking one View, called on click; empty means none. */
    String click() default "";
}

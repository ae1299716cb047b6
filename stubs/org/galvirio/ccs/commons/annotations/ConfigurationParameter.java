// Stand-in for the control framework's annotation: marks a configuration parameter field.
package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurationParameter {

    String name() default "";

    boolean isFinal();

    String units();

    String description();
}

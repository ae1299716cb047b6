// Stand-in for the control framework's annotation: marks the method that sets a configuration parameter.
package org.galvirio.ccs.commons.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigurationParameterChanger {

    String propertyName();
}

// Stand-in for the control framework's handler of configuration changes.
package org.galvirio.ccs.config;

import java.util.Map;

public interface ConfigurationBulkChangeHandler {

    void validateBulkChange(Map<String, Object> parametersView);

    void setParameterBulk(Map<String, Object> parametersView);
}

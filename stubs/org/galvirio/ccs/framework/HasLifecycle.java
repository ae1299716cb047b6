// Stand-in for the control framework's lifecycle of a hosted component.
package org.galvirio.ccs.framework;

public interface HasLifecycle {

    void postInit();

    void shutdown();
}

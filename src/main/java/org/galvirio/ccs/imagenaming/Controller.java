package org.galvirio.ccs.imagenaming;

/**
 * The controller of an image name service.
 */
public enum Controller {
    CCS, OCS
}

package org.galvirio.ccs.imagenaming;

/**
 * The source of images.
 */
public enum Source {
    MainCamera, ComCam, AuxTel, TestStand
}

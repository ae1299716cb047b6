// Stand-in for the framework's FITS header metadata provider, used only as a type.
package org.galvirio.ccs.utilities.image;

public interface FitsHeaderMetadataProvider {
}

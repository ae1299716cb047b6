// Stand-in for the framework's FITS header specification, used only as a type.
package org.galvirio.ccs.utilities.image;

public class HeaderSpecification {
}

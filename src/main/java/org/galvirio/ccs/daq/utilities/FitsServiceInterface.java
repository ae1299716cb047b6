/*
 * Declares how callers get FITS header definitions: a map of header specifications keyed by
 * string, and a metadata provider chosen by instrument name.
 */
package org.galvirio.ccs.daq.utilities;

import java.util.Map;

import org.galvirio.ccs.utilities.image.FitsHeaderMetadataProvider;
import org.galvirio.ccs.utilities.image.HeaderSpecification;

public interface FitsServiceInterface {

    public Map<String, HeaderSpecification> getHeaderSpecificationMap();

    public FitsHeaderMetadataProvider getFitsHeaderMetadataProvider(String instrument);
}

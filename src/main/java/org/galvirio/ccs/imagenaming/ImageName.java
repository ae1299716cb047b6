/*
 * Formats the name as source, controller, day as yyyyMMdd and the number zero-padded to six
 * digits, joined by underscores.
 */
package org.galvirio.ccs.imagenaming;

import java.time.LocalDate;

/**
 * One assigned image name, e.g. MainCamera_CCS_20261217_000042.
 */
public record ImageName(Source source, Controller controller, LocalDate day, int number) {

    @Override
    public String toString() {
        return String.format("%s_%s_%tY%<tm%<td_%06d", source, controller, day, number);
    }
}

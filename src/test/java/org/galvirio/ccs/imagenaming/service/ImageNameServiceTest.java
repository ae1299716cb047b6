/*
 * Exercises the image name service against an in-memory H2 database, using a fixed test time and a
 * 12-hour offset so the day is predictable. The tests cover continued numbering, the day boundary,
 * and separate counters for each source, controller and time zone. They also check that bad
 * settings are rejected and that calls fail after shutdown.
 */
package org.galvirio.ccs.imagenaming.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;

import org.galvirio.ccs.imagenaming.Controller;
import org.galvirio.ccs.imagenaming.Source;
import org.junit.Test;

public class ImageNameServiceTest {

    /**
     * JUnit makes a new object for each test, so each test gets its own database name and starts
     * its numbers from scratch.
     */
    private final String dbURL = "jdbc:h2:mem:" + System.nanoTime();

    /**
     * Services made within one test share the database URL, so they continue one another's
     * counters.
     */
    private ImageNameService service(String timeZoneId, String time) {
        return ImageNameService.testInstance(dbURL, Controller.CCS, Source.MainCamera, timeZoneId, Duration.ofHours(12), Instant.parse(time));
    }

    @Test
    public void namesAndPoolsNumberOn() {
        ImageNameService service = service("UTC", "2026-12-18T12:00:00Z");
        assertEquals("MainCamera_CCS_20261218_000001", service.getImageName().toString());
        assertEquals("[MainCamera_CCS_20261218_000002, MainCamera_CCS_20261218_000003]", service.getImageNames(2).toString());
        // 11:59:59Z less 12 hours falls on the 17th, so this second service starts a new day's
        // count at 1.
        assertEquals("MainCamera_CCS_20261217_000001", service("UTC", "2026-12-18T11:59:59Z").getImageName().toString());
    }

    @Test
    public void changesOfSourceControllerAndTimeZoneStartTheirOwnNumbers() {
        // 23:00Z less 12 hours is 11:00Z on the 17th, which in Auckland at UTC+13 in December is
        // midnight on the 18th.
        ImageNameService service = service("Pacific/Auckland", "2026-12-17T23:00:00Z");
        assertEquals("MainCamera_CCS_20261218_000001", service.getImageName().toString());
        service.setController("OCS");
        assertEquals("MainCamera_OCS_20261218_000001", service.getImageName().toString());
        service.setSource("ComCam");
        assertEquals("ComCam_OCS_20261218_000001", service.getImageName().toString());
        service.setParameterBulk(Map.of("timeZoneId", "UTC"));
        // The same instant in UTC is still the 17th, a new key, so its count starts at 1.
        assertEquals("ComCam_OCS_20261217_000001", service.getImageName().toString());
        assertThrows(IllegalArgumentException.class, () -> service.setSource("Nowhere"));
        assertThrows(IllegalArgumentException.class, () -> service.validateBulkChange(Map.of("timeZoneId", "Nowhere/Land")));
    }

    @Test
    public void postInitRefusesAnIncompleteConfiguration() {
        // A missing source must make setup fail.
        assertThrows(RuntimeException.class, () -> ImageNameService.testInstance(dbURL, Controller.CCS, null, "UTC", Duration.ZERO, null));
        assertThrows(IllegalArgumentException.class, () -> service("Nowhere/Land", "2026-12-18T12:00:00Z"));
    }

    @Test
    public void shutdownClosesTheDatabase() {
        ImageNameService service = service("UTC", "2026-12-18T12:00:00Z");
        service.getImageName();
        service.shutdown();
        // After shutdown the database connection is closed, so further names cannot be assigned.
        assertThrows(RuntimeException.class, service::getImageName);
    }
}

/*
 * Hands out image names from a database-backed assigner, configured through framework parameters
 * for controller, source, time zone and date-transition offset. Setters and bulk-change hooks keep
 * the enum and TimeZone fields in step with their string parameters. postInit must run before any
 * name is requested: it checks the required settings, validates the time zone and creates the
 * assigner, which shutdown later closes. Each request forwards the current settings and test time
 * to the assigner and rethrows SQL failures as unchecked exceptions.
 */
package org.galvirio.ccs.imagenaming.service;

import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.ConfigurationParameterChanger;
import org.galvirio.ccs.config.ConfigurationBulkChangeHandler;
import org.galvirio.ccs.framework.HasLifecycle;
import org.galvirio.ccs.imagenaming.Controller;
import org.galvirio.ccs.imagenaming.ImageName;
import org.galvirio.ccs.imagenaming.ImageNameAssigner;
import org.galvirio.ccs.imagenaming.Source;

/**
 * Image name service.
 */
public class ImageNameService implements HasLifecycle, ConfigurationBulkChangeHandler {

    @ConfigurationParameter(isFinal = true, units = "unitless", description = "Image Name Database URL")
    private volatile String dbURL;

    @ConfigurationParameter(isFinal = true, name = "controller", description = "The controller of this image name service (CCS, OCS, etc)", units = "unitless")
    private volatile String controllerStr = Controller.CCS.name();
    /**
     * Enum form of controllerStr, updated only through setController, so it starts at CCS to match
     * the string default.
     */
    private Controller controller = Controller.CCS;

    @ConfigurationParameter(isFinal = true, name = "source", description = "The source of this image name service MainCamera, ComCam, AuxTel, TestStand", units = "unitless")
    private volatile String sourceStr;
    /**
     * Has no default: it stays null until setSource or testInstance sets it, and postInit fails
     * while it is null.
     */
    private Source source;

    @ConfigurationParameter(isFinal = true, description = "The timezone used to assign the date (e.g. UTC)", units = "unitless")
    private volatile String timeZoneId = "UTC";
    /**
     * The resolved zone is what the assigner receives; timeZoneId only holds the configured text.
     */
    private TimeZone timeZone = TimeZone.getTimeZone("UTC");

    @ConfigurationParameter(isFinal = true, description = "The offset from midnight when the data transition occurs (e.g. 12 hours)", units = "unitless")
    private volatile Duration offset = Duration.ofHours(12);

    /**
     * Test time, should never be set except for testing.
     */
    private Instant testTime;

    /**
     * Image name assigner.
     */
    private ImageNameAssigner imageNameAssigner;

    /**
     * Get a test instance.
     *
     * @param dbURL database URL
     * @param controller controller
     * @param source source
     * @param timeZoneId time zone id
     * @param offset date transition offset
     * @param testTime test time
     * @return imageNameService test instance
     */
    public static ImageNameService testInstance(String dbURL, Controller controller, Source source, String timeZoneId, Duration offset, Instant testTime) {
        ImageNameService imageNameService = new ImageNameService();
        imageNameService.dbURL = dbURL;
        imageNameService.controller = controller;
        imageNameService.source = source;
        imageNameService.timeZoneId = timeZoneId;
        imageNameService.offset = offset;
        imageNameService.testTime = testTime;
        // Fields are assigned directly, bypassing the string parameters, so postInit still runs
        // its null and time zone checks on them.
        imageNameService.postInit();
        return imageNameService;
    }

    @Override
    public void postInit() {
        if ((controller == null) || (dbURL == null) || (source == null)) {
            throw new RuntimeException("Invalid configuration for ImageNameService");
        }
        // Checked first because TimeZone.getTimeZone returns GMT for an unknown id instead of
        // failing, so a mistyped id would otherwise quietly select the wrong zone.
        checkTimeZoneId(timeZoneId);
        this.timeZone = TimeZone.getTimeZone(timeZoneId);
        // Created only after every check passes, so no assigner exists for an invalid
        // configuration.
        imageNameAssigner = new ImageNameAssigner(dbURL);
    }

    @Override
    public void shutdown() {
        try {
            imageNameAssigner.close();
        } catch (SQLException ex) {
            throw new RuntimeException("Error closing database connection for image naming", ex);
        }
    }

    @ConfigurationParameterChanger(propertyName = "source")
    public void setSource(String source) {
        // Source.valueOf needs the exact constant name and throws IllegalArgumentException
        // otherwise. It runs before either field is written, so a bad name leaves both fields
        // unchanged.
        this.source = Source.valueOf(source);
        this.sourceStr = source;
    }

    @ConfigurationParameterChanger(propertyName = "controller")
    public void setController(String controller) {
        // Same rule as setSource: an unknown name throws before controller or controllerStr
        // changes.
        this.controller = Controller.valueOf(controller);
        this.controllerStr = controller;
    }

    /**
     * Get an ImageName.
     *
     * @return image name
     */
    public ImageName getImageName() {
        try {
            // testTime is null unless set through testInstance, and it is forwarded unchanged.
            return imageNameAssigner.assignImageName(source, controller, timeZone, offset, testTime);
        } catch (SQLException ex) {
            throw new RuntimeException("Error accessing image name database", ex);
        }
    }

    /**
     * Get a pool of ImageNames
     *
     * @param n number of ImageNames to assign
     * @return pool of ImageName
     */
    public List<ImageName> getImageNames(int n) {
        try {
            // Takes the same arguments as getImageName plus the count n, which is forwarded
            // without a range check.
            return imageNameAssigner.assignImageNames(source, controller, timeZone, offset, n, testTime);
        } catch (SQLException ex) {
            throw new RuntimeException("Error accessing image name database", ex);
        }
    }

    @Override
    public void setParameterBulk(Map<String, Object> parametersView) {
        if (parametersView.containsKey("timeZoneId")) {
            // Only the resolved TimeZone is rebuilt here; this handler reads no other parameter
            // from the view.
            timeZone = TimeZone.getTimeZone(parametersView.get("timeZoneId").toString());
        }
    }

    @Override
    public void validateBulkChange(Map<String, Object> parametersView) {
        if (parametersView.containsKey("timeZoneId")) {
            // Rejects an id that is not in TimeZone.getAvailableIDs(). The match is exact, so
            // "UTC" passes while "Nowhere/City" throws IllegalArgumentException.
            checkTimeZoneId(parametersView.get("timeZoneId").toString());
        }
    }

    private void checkTimeZoneId(String timeZoneId) throws IllegalArgumentException {
        // Scans the full id list on each call; a null id is never found, so it fails with the
        // message "Invalid time zone id null".
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(timeZoneId)) {
            throw new IllegalArgumentException("Invalid time zone id " + timeZoneId);
        }
    }
}

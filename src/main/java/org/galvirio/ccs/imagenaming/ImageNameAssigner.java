/*
 * Hands out consecutive image numbers for each source, controller and day, storing the last number
 * used in a database table reached through JDBC. The first call opens the connection with
 * autocommit off and creates the table. Each call then reads the row with a locking select and
 * writes the new last number. It commits and returns names for the numbers in between. Both public
 * methods are synchronized, so callers of one instance share the single connection one at a time.
 */
package org.galvirio.ccs.imagenaming;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.IntStream;

/**
 * Assigns image names, keeping the last number of each source, controller and day in a database.
 * The day is the date of the time (testTime when set, else now) less the offset.
 */
public class ImageNameAssigner {

    private final String dbURL;
    private Connection connection;

    public ImageNameAssigner(String dbURL) {
        this.dbURL = dbURL;
    }

    /**
     * A single name is a batch of one, so it is the only element of the list.
     */
    public ImageName assignImageName(Source source, Controller controller, TimeZone timeZone, Duration offset, Instant testTime) throws SQLException {
        return assignImageNames(source, controller, timeZone, offset, 1, testTime).get(0);
    }

    /**
     * With a stored last number of 5 and n of 3, the row becomes 8 and the names get numbers 6, 7
     * and 8.
     */
    public synchronized List<ImageName> assignImageNames(Source source, Controller controller, TimeZone timeZone, Duration offset, int n, Instant testTime) throws SQLException {
        // For example, 2026-12-18T11:59:59Z less a 12-hour offset in UTC is 23:59:59 on the 17th,
        // so the day is the 17th.
        LocalDate day = (testTime == null ? Instant.now() : testTime).minus(offset).atZone(timeZone.toZoneId()).toLocalDate();
        if (connection == null) {
            connection = DriverManager.getConnection(dbURL);
            // With autocommit off, the locking select and the write below form one transaction
            // that ends at the commit.
            connection.setAutoCommit(false);
            update("CREATE TABLE IF NOT EXISTS image_name (last_number INTEGER NOT NULL, source VARCHAR(32), "
                    + "controller VARCHAR(32), day_obs DATE, PRIMARY KEY (source, controller, day_obs))");
            // The table creation is committed on its own so a later rollback cannot undo it.
            connection.commit();
        }
        // FOR UPDATE holds the row lock until commit or rollback, so other assigners on the same
        // database wait rather than reuse numbers; when no row exists yet, the primary key makes a
        // second insert for the same key fail.
        try (PreparedStatement select = prepare("SELECT last_number FROM image_name WHERE source = ? AND controller = ? AND day_obs = ? FOR UPDATE",
                source.name(), controller.name(), day); ResultSet result = select.executeQuery()) {
            boolean found = result.next();
            // A missing row means numbering for that key starts at 1.
            int last = found ? result.getInt(1) : 0;
            update(found ? "UPDATE image_name SET last_number = ? WHERE source = ? AND controller = ? AND day_obs = ?"
                    : "INSERT INTO image_name VALUES (?, ?, ?, ?)", last + n, source.name(), controller.name(), day);
            connection.commit();
            return IntStream.rangeClosed(last + 1, last + n).mapToObj(number -> new ImageName(source, controller, day, number)).toList();
        } catch (SQLException ex) {
            // Rolling back drops any partial write and releases the lock before the exception
            // reaches the caller.
            connection.rollback();
            throw ex;
        }
    }

    public synchronized void close() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    /**
     * Binds the values in order to the 1-based parameters; the LocalDate day goes through
     * setObject.
     */
    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    private void update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            statement.executeUpdate();
        }
    }
}

/* Stand-in of the PBX host (stubs/): the PBX database, created from schema.sql when missing. */
package de.vertico.starface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.ds.PGSimpleDataSource;

public class StarfaceDataSource extends PGSimpleDataSource {

    public StarfaceDataSource() throws SQLException, IOException {
        setURL(HostSettings.get("host.db.url"));
        setUser(HostSettings.get("host.db.user"));
        setPassword(HostSettings.get("host.db.password"));
        try (InputStream in = getClass().getResourceAsStream("/schema.sql");
             Connection connection = getConnection();
             Statement statement = connection.createStatement()) {
            statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

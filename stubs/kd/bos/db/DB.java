// Stand-in for the kd.bos platform's database access: H2 in memory, one database per route. On a route's first use the
// stand-in runs its schema script (classpath /kd/bos/db/schema/<route>.sql) creating the platform tables.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;

public class DB {

    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    /** Runs one or more ';'-separated statements; blank text runs nothing. */
    public static boolean execute(DBRoute route, String sql) {
        try (Statement st = connection(route).createStatement()) {
            for (String one : split(sql)) {
                st.execute(one);
            }
            return true;
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement st = connection(route).prepareStatement(sql.trim().replaceAll(";$", ""))) {
            for (int i = 0; params != null && i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        values.put(rs.getMetaData().getColumnLabel(c), rs.getObject(c));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** Drops every database. */
    public static synchronized void reset() {
        for (Connection c : CONNECTIONS.values()) {
            try {
                c.close();
            } catch (SQLException e) {
                // already gone
            }
        }
        CONNECTIONS.clear();
    }

    private static synchronized Connection connection(DBRoute route) throws SQLException {
        Connection c = CONNECTIONS.get(route.getRouteKey());
        if (c == null) {
            c = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey());
            CONNECTIONS.put(route.getRouteKey(), c);
            try (InputStream in = DB.class.getResourceAsStream("/kd/bos/db/schema/" + route.getRouteKey() + ".sql");
                 Statement st = c.createStatement()) {
                if (in != null) {
                    for (String one : split(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())) {
                        st.execute(one);
                    }
                }
            } catch (IOException e) {
                throw new SQLException(e);
            }
        }
        return c;
    }

    /** Splits on ';' outside quotes, leaving out blank statements. */
    private static List<String> split(String sql) {
        List<String> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (char ch : (sql == null ? "" : sql).toCharArray()) {
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (ch == ';' && !quoted) {
                list.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        list.add(sb.toString());
        list.removeIf(s -> s.trim().isEmpty());
        return list;
    }
}

// Stand-in for the stored procedures of the SQL Server database TS, which cannot run here because
// there is no SQL Server: the same procedures as parameterised queries over embedded H2 tables.
package tsserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The procedures of database TS; each returns its result sets in the order the app reads them. */
final class Procedures {

    /** Tables the seed file fills (it holds INSERTs only). */
    static final String SCHEMA =
            "CREATE TABLE usuarios(usuario INT PRIMARY KEY, nombre VARCHAR, password VARCHAR,"
            + " supervisor BOOLEAN DEFAULT FALSE);"
            + "CREATE TABLE plantas(planta INT PRIMARY KEY, nombre_planta VARCHAR);"
            + "CREATE TABLE contratos(contrato INT PRIMARY KEY, planta INT, nombre_cliente VARCHAR,"
            + " nombre_responsable VARCHAR, fecha_inicio TIMESTAMP, estado_actual VARCHAR,"
            + " descripcion_servicio VARCHAR);"
            + "CREATE TABLE partes(parte INT PRIMARY KEY, contrato INT, numero_parte VARCHAR,"
            + " nombre_parte VARCHAR, descripcion_problema VARCHAR);"
            + "CREATE TABLE hojas(hoja INT PRIMARY KEY, parte INT, clave VARCHAR, descripcion VARCHAR,"
            + " nombre_registra VARCHAR, fecha_registro TIMESTAMP, compartida BOOLEAN DEFAULT FALSE,"
            + " requiere_calibracion BOOLEAN DEFAULT FALSE, piezas INT, equipo_herramienta VARCHAR,"
            + " equipo_seguridad VARCHAR, instrucciones VARCHAR, informacion_autorizacion VARCHAR);"
            + "CREATE TABLE hojas_operadores(hoja INT, operador INT, capacitado BOOLEAN DEFAULT FALSE,"
            + " supervisor_capacito INT, fecha_capacitacion TIMESTAMP, PRIMARY KEY(hoja, operador));"
            + "CREATE TABLE hojas_detalles(hoja INT, detalle INT, ubicacion_url VARCHAR,"
            + " instrucciones VARCHAR, PRIMARY KEY(hoja, detalle));";

    static final String CONFIRMED = "Capacitación confirmada con éxito";

    private static final String SHEETS = "SELECT h.hoja, p.contrato, h.parte, h.clave, h.descripcion, c.nombre_cliente,"
            + " h.nombre_registra, p.numero_parte, p.nombre_parte, h.fecha_registro, h.compartida,"
            + " h.requiere_calibracion, h.piezas, h.equipo_herramienta, h.equipo_seguridad, h.instrucciones,"
            + " h.informacion_autorizacion FROM hojas h JOIN partes p ON p.parte = h.parte"
            + " JOIN contratos c ON c.contrato = p.contrato";
    // The user may see a sheet when a supervisor or one of its operators (two user parameters).
    private static final String VISIBLE = "(EXISTS(SELECT 1 FROM usuarios u WHERE u.usuario = ? AND u.supervisor)"
            + " OR EXISTS(SELECT 1 FROM hojas_operadores o WHERE o.hoja = h.hoja AND o.operador = ?))";
    private static final String OPERATORS = "SELECT o.hoja, o.operador, u.nombre AS nombre_operador, o.capacitado,"
            + " o.supervisor_capacito, s.nombre AS nombre_supervisor_capacito, o.fecha_capacitacion"
            + " FROM hojas_operadores o JOIN usuarios u ON u.usuario = o.operador"
            + " LEFT JOIN usuarios s ON s.usuario = o.supervisor_capacito WHERE o.hoja = ANY(?) ORDER BY o.hoja, o.operador";

    /** One result set: column names, kinds (I int, B bit, D datetime, S text) and rows. */
    static final class Table {
        final String[] names;
        final char[] kinds;
        final List<Object[]> rows = new ArrayList<>();

        Table(String[] names, char[] kinds) {
            this.names = names;
            this.kinds = kinds;
        }
    }

    private final Connection db;

    Procedures(Connection db) {
        this.db = db;
    }

    /** Runs a procedure; null when there is no procedure of that name. */
    List<Table> call(String name, List<String> args) throws SQLException {
        switch (name.toLowerCase()) {
            case "consulta_datos_android": return consultaDatos(num(args, 0), num(args, 1), num(args, 2));
            case "trae_hojas_instrucciones_android": return traeHojas(num(args, 0));
            case "busca_contrato_ts_android": return buscaContrato(args);
            case "consulta_contrato_android": return consultaContrato(num(args, 0));
            case "trae_hoja_instruccion_android": return sheet(num(args, 0));
            case "trae_hoja_instruccion": return sheet(newestSheet(num(args, 0)));
            case "trae_hojas_parte_android": return hojasParte(num(args, 0), num(args, 1));
            case "confirma_capacitacion_hi":
                return List.of(answer(confirma(num(args, 0), num(args, 1), num(args, 2), str(args, 3))));
            case "valida_usuario_android":
                return List.of(query("SELECT nombre, supervisor FROM usuarios WHERE usuario = ? AND password = ?",
                        num(args, 0), str(args, 1)));
            default: return null;
        }
    }

    private List<Table> consultaDatos(int user, int contract, int sheet) throws SQLException {
        Table contracts = query("SELECT c.contrato, c.planta, c.nombre_cliente, c.nombre_responsable, pl.nombre_planta,"
                + " c.fecha_inicio, c.estado_actual, c.descripcion_servicio FROM contratos c"
                + " JOIN plantas pl ON pl.planta = c.planta WHERE (? = 0 OR c.contrato = ?) AND (? = 0 OR c.contrato IN"
                + " (SELECT p.contrato FROM hojas h JOIN partes p ON p.parte = h.parte WHERE h.hoja = ?)) ORDER BY c.contrato",
                contract, contract, sheet, sheet);
        Table parts = query("SELECT p.contrato, p.parte, p.numero_parte, p.nombre_parte, p.descripcion_problema"
                + " FROM partes p WHERE (? = 0 OR p.contrato = ?) AND (? = 0 OR p.parte IN"
                + " (SELECT h.parte FROM hojas h WHERE h.hoja = ?)) ORDER BY p.parte", contract, contract, sheet, sheet);
        Table sheets = query(SHEETS + " WHERE (? = 0 OR p.contrato = ?) AND (? = 0 OR h.hoja = ?) AND " + VISIBLE
                + " ORDER BY h.hoja", contract, contract, sheet, sheet, user, user);
        Table totals = new Table(new String[] {"total_hojas", "total_contratos"}, new char[] {'I', 'I'});
        totals.rows.add(new Object[] {sheets.rows.size(), contracts.rows.size()});
        Integer[] ids = ids(sheets);
        return List.of(totals,
                query("SELECT planta, nombre_planta FROM plantas ORDER BY planta"),
                contracts,
                query("SELECT DISTINCT estado_actual FROM contratos ORDER BY estado_actual"),
                parts, empty(), empty(), empty(),
                sheets,
                query(OPERATORS, (Object) ids),
                query("SELECT hoja, detalle, ubicacion_url, instrucciones FROM hojas_detalles WHERE hoja = ANY(?)"
                        + " ORDER BY hoja, detalle", (Object) ids));
    }

    private List<Table> traeHojas(int user) throws SQLException {
        Table sheets = query(SHEETS + " WHERE " + VISIBLE + " ORDER BY h.hoja", user, user);
        return List.of(total(sheets.rows.size()), sheets, query(OPERATORS, (Object) ids(sheets)));
    }

    private List<Table> buscaContrato(List<String> args) throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        format.setLenient(false);
        Timestamp from;
        Timestamp to;
        try {
            from = new Timestamp(format.parse(str(args, 3).trim()).getTime());
            to = new Timestamp(format.parse(str(args, 4).trim()).getTime() + 24L * 3600 * 1000);
        } catch (ParseException e) {
            throw new SQLException("Fecha no válida: " + e.getMessage());
        }
        return List.of(query("SELECT c.contrato, c.nombre_cliente, c.nombre_responsable,"
                + " FORMATDATETIME(c.fecha_inicio, 'dd/MM/yyyy') AS \"cFecha\", c.estado_actual,"
                + " c.descripcion_servicio AS descripcion FROM contratos c WHERE c.planta = ? AND c.estado_actual = ?"
                + " AND c.fecha_inicio >= ? AND c.fecha_inicio < ? ORDER BY c.fecha_inicio, c.contrato",
                num(args, 1), str(args, 2), from, to));
    }

    private List<Table> consultaContrato(int contract) throws SQLException {
        Table info = query("SELECT c.nombre_cliente, pl.nombre_planta, c.fecha_inicio, c.estado_actual FROM contratos c"
                + " JOIN plantas pl ON pl.planta = c.planta WHERE c.contrato = ?", contract);
        return List.of(total(info.rows.size()), info, query("SELECT contrato, parte, numero_parte, nombre_parte"
                + " FROM partes WHERE contrato = ? ORDER BY parte", contract));
    }

    private int newestSheet(int part) throws SQLException {
        Table t = query("SELECT hoja FROM hojas WHERE parte = ? ORDER BY fecha_registro DESC, hoja DESC LIMIT 1", part);
        return t.rows.isEmpty() ? 0 : (Integer) t.rows.get(0)[0];
    }

    private List<Table> sheet(int sheet) throws SQLException {
        Table header = query("SELECT h.hoja, c.nombre_cliente, p.numero_parte, p.nombre_parte, p.contrato,"
                + " h.nombre_registra, h.fecha_registro, h.requiere_calibracion, h.piezas, h.equipo_herramienta,"
                + " h.equipo_seguridad, h.instrucciones FROM hojas h JOIN partes p ON p.parte = h.parte"
                + " JOIN contratos c ON c.contrato = p.contrato WHERE h.hoja = ?", sheet);
        return List.of(total(header.rows.size()), header,
                query("SELECT o.operador, u.nombre AS nombre_operador FROM hojas_operadores o"
                        + " JOIN usuarios u ON u.usuario = o.operador WHERE o.hoja = ? ORDER BY o.operador", sheet),
                query("SELECT ubicacion_url AS \"ubicacion_URL\", instrucciones FROM hojas_detalles WHERE hoja = ?"
                        + " ORDER BY detalle", sheet));
    }

    private List<Table> hojasParte(int part, int user) throws SQLException {
        Table sheets = query("SELECT h.hoja FROM hojas h WHERE h.parte = ? AND " + VISIBLE
                + " ORDER BY h.fecha_registro, h.hoja", part, user, user);
        return List.of(total(sheets.rows.size()), sheets);
    }

    private String confirma(int sheet, int supervisor, int operator, String password) throws SQLException {
        if (query("SELECT 1 FROM usuarios WHERE usuario = ? AND supervisor", supervisor).rows.isEmpty()) {
            return "El usuario " + supervisor + " no es supervisor.";
        }
        if (query("SELECT 1 FROM hojas WHERE hoja = ?", sheet).rows.isEmpty()) {
            return "La Hoja de Instrucción " + sheet + " no existe.";
        }
        if (query("SELECT 1 FROM hojas_operadores WHERE hoja = ? AND operador = ?", sheet, operator).rows.isEmpty()) {
            return "El operador " + operator + " no está asignado a la Hoja de Instrucción " + sheet + ".";
        }
        if (query("SELECT 1 FROM usuarios WHERE usuario = ? AND password = ?", operator, password).rows.isEmpty()) {
            return "La contraseña del operador " + operator + " es incorrecta.";
        }
        try (PreparedStatement ps = db.prepareStatement("UPDATE hojas_operadores SET capacitado = TRUE,"
                + " supervisor_capacito = ?, fecha_capacitacion = LOCALTIMESTAMP(0) WHERE hoja = ? AND operador = ?")) {
            bind(ps, supervisor, sheet, operator);
            ps.executeUpdate();
        }
        return CONFIRMED;
    }

    private Table query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                Table t = new Table(new String[n], new char[n]);
                for (int i = 0; i < n; i++) {
                    t.names[i] = md.getColumnLabel(i + 1);
                    switch (md.getColumnType(i + 1)) {
                        case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT:
                            t.kinds[i] = 'I'; break;
                        case Types.BOOLEAN: case Types.BIT: t.kinds[i] = 'B'; break;
                        case Types.TIMESTAMP: case Types.DATE: t.kinds[i] = 'D'; break;
                        default: t.kinds[i] = 'S';
                    }
                }
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        Object v = t.kinds[i] == 'D' ? rs.getTimestamp(i + 1) : rs.getObject(i + 1);
                        // Every number is turned into an int here, so a BIGINT outside the int
                        // range or a DECIMAL with a fraction comes back changed, whereas SQL
                        // Server returns such values as they are.
                        row[i] = v instanceof Number ? (Object) ((Number) v).intValue()
                                : v == null || t.kinds[i] != 'S' ? v : v.toString();
                    }
                    t.rows.add(row);
                }
                return t;
            }
        }
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    private static Table total(int total) {
        Table t = new Table(new String[] {"total"}, new char[] {'I'});
        t.rows.add(new Object[] {total});
        return t;
    }

    private static Table answer(String text) {
        Table t = new Table(new String[] {"respuesta"}, new char[] {'S'});
        t.rows.add(new Object[] {text});
        return t;
    }

    /** Results 5 to 7 of Consulta_Datos_Android, which the app reads past. */
    private static Table empty() {
        return new Table(new String[] {"vacio"}, new char[] {'I'});
    }

    private static Integer[] ids(Table sheets) {
        return sheets.rows.stream().map(r -> (Integer) r[0]).toArray(Integer[]::new);
    }

    private static int num(List<String> args, int i) throws SQLException {
        String s = str(args, i).trim();
        try {
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new SQLException("Error converting data type nvarchar to int: " + s);
        }
    }

    private static String str(List<String> args, int i) {
        return i < args.size() && args.get(i) != null ? args.get(i) : "";
    }
}

package com.zallalio.hojasinstruccionts.models;

/**
 * Answer of the web API: the connection data of the SQL Server (TSApi.getConnectionData) or the
 * last published version (TSApi.getLastVersion).
 */
public class WResponse {
    /**
     * Gson fills these fields from JSON keys of the same names; a missing key leaves null.
     */
    private String ip;
    private String port;
    private String database;
    private String user;
    private String password;
    private String version;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }
}

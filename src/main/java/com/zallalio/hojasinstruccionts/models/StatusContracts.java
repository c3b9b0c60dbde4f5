/*
 * Holds one persisted Realm record that pairs an int status code with its estado_actual text. The
 * class holds no list of allowed codes, so it accepts any int with any string.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class StatusContracts extends RealmObject {
    private int status;
    private String estado_actual;

    public StatusContracts() {

    }

    public StatusContracts(int status, String estado_actual) {
        this.status = status;
        this.estado_actual = estado_actual;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEstado_actual() {
        return estado_actual;
    }

    public void setEstado_actual(String estado_actual) {
        this.estado_actual = estado_actual;
    }
}

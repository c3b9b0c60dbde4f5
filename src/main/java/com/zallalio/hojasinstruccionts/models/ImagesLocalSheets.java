/*
 * Realm-persisted image record for a hoja holding ubicacion_URL, instrucciones and an optional
 * texto_base64.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class ImagesLocalSheets extends RealmObject {
    private int hoja;
    private String texto_base64;
    private String ubicacion_URL;
    private String instrucciones;

    /**
     * The ubicacion argument goes into ubicacion_URL; texto_base64 is not set and stays null until
     * setTexto_base64 is called.
     */
    public ImagesLocalSheets(int hoja, String ubicacion, String instrucciones) {
        this.hoja = hoja;
        this.ubicacion_URL = ubicacion;
        this.instrucciones = instrucciones;
    }

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public ImagesLocalSheets() {

    }

    public int getHoja() {
        return hoja;
    }

    public void setHoja(int hoja) {
        this.hoja = hoja;
    }

    public String getTexto_base64() {
        return texto_base64;
    }

    public void setTexto_base64(String texto_base64) {
        this.texto_base64 = texto_base64;
    }

    public String getUbicacion_URL() {
        return ubicacion_URL;
    }

    public void setUbicacion_URL(String ubicacion_URL) {
        this.ubicacion_URL = ubicacion_URL;
    }

    public String getInstrucciones() {
        return instrucciones;
    }

    public void setInstrucciones(String instrucciones) {
        this.instrucciones = instrucciones;
    }
}

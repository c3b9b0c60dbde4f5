/*
 * Realm-persisted image record keyed by hoja and detalle, holding a remote location, a local
 * location, instruction text, optional base64 text, and two flags. The flags are set only by the
 * constructor or their setters; nothing in this class derives or checks them.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class ImagesSheets extends RealmObject {
    private int hoja;
    private int detalle;
    /**
     * Not set by the constructor, so it is null until setTexto_base64 stores a value.
     */
    private String texto_base64;
    private String ubicacion_URL;
    private String ubicacion_local;
    private String instrucciones;
    /**
     * Stored exactly as passed in; this class does not keep it in step with the other fields.
     */
    private boolean imagen_existente_db;
    private boolean imagen_descargada;

    /**
     * Sets every field except texto_base64; no argument is validated, so nulls and any combination
     * of flag values are stored as given.
     */
    public ImagesSheets(int hoja, int detalle, String ubicacion_URL, String ubicacion_local,
                        String instrucciones, boolean imagen_existente_db, boolean imagen_descargada) {
        this.hoja = hoja;
        this.detalle = detalle;
        this.ubicacion_URL = ubicacion_URL;
        this.ubicacion_local = ubicacion_local;
        this.instrucciones = instrucciones;
        this.imagen_existente_db = imagen_existente_db;
        this.imagen_descargada = imagen_descargada;
    }

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public ImagesSheets() {

    }

    public int getHoja() {
        return hoja;
    }

    public void setHoja(int hoja) {
        this.hoja = hoja;
    }

    public int getDetalle() {
        return detalle;
    }

    public void setDetalle(int detalle) {
        this.detalle = detalle;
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

    public String getUbicacion_local() {
        return ubicacion_local;
    }

    public void setUbicacion_local(String ubicacion_local) {
        this.ubicacion_local = ubicacion_local;
    }

    public String getInstrucciones() {
        return instrucciones;
    }

    public void setInstrucciones(String instrucciones) {
        this.instrucciones = instrucciones;
    }

    public boolean isImagen_existente_db() {
        return imagen_existente_db;
    }

    public void setImagen_existente_db(boolean imagen_existente_db) {
        this.imagen_existente_db = imagen_existente_db;
    }

    public boolean isImagen_descargada() {
        return imagen_descargada;
    }

    public void setImagen_descargada(boolean imagen_descargada) {
        this.imagen_descargada = imagen_descargada;
    }
}

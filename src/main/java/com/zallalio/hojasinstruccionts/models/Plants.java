/*
 * Holds one persisted Realm record of an int id and a name string, built either with both values
 * or with the name alone.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class Plants extends RealmObject {
    private int planta;
    private String nombre_planta;

    public Plants() {

    }

    public Plants(int planta, String nombre_planta) {
        this.planta = planta;
        this.nombre_planta = nombre_planta;
    }

    /**
     * Leaves planta at its int default of 0, so every record built this way shares that value
     * until setPlanta is called.
     */
    public Plants(String nombre_planta) {
        this.nombre_planta = nombre_planta;
    }

    public int getPlanta() {
        return planta;
    }

    public void setPlanta(int planta) {
        this.planta = planta;
    }

    public String getNombre_planta() {
        return nombre_planta;
    }

    public void setNombre_planta(String nombre_planta) {
        this.nombre_planta = nombre_planta;
    }
}

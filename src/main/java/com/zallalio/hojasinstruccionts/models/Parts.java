/*
 * Holds one persisted Realm record pairing two int identifiers with part number, part name and
 * problem description strings, plus a user_id int. No field carries a primary-key annotation, so
 * Realm accepts several objects with the same values. Lookups by contrato or parte must be done
 * with queries, and the caller decides which match to use.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class Parts extends RealmObject {
    private int contrato;
    private int parte;
    /**
     * A String rather than an int, so values with leading zeros or letters keep their exact text,
     * and matching must use string equality.
     */
    private String numero_parte;
    private String nombre_parte;
    private String descripcion_problema;
    private int user_id;

    public Parts() {

    }

    public Parts(int contrato, int parte, String numero_parte, String nombre_parte, String descripcion_problema, int user_id) {
        this.contrato = contrato;
        this.parte = parte;
        this.numero_parte = numero_parte;
        this.nombre_parte = nombre_parte;
        this.descripcion_problema = descripcion_problema;
        this.user_id = user_id;
    }

    public int getContrato() {
        return contrato;
    }

    public void setContrato(int contrato) {
        this.contrato = contrato;
    }

    public int getParte() {
        return parte;
    }

    public void setParte(int parte) {
        this.parte = parte;
    }

    public String getNumero_parte() {
        return numero_parte;
    }

    public void setNumero_parte(String numero_parte) {
        this.numero_parte = numero_parte;
    }

    public String getNombre_parte() {
        return nombre_parte;
    }

    public void setNombre_parte(String nombre_parte) {
        this.nombre_parte = nombre_parte;
    }

    public String getDescripcion_problema() {
        return descripcion_problema;
    }

    public void setDescripcion_problema(String descripcion_problema) {
        this.descripcion_problema = descripcion_problema;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}

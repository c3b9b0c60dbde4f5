/*
 * Holds one persisted Realm record with the same fields as Parts except descripcion_problema. The
 * two classes share no code, so a field added to one does not appear in the other.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class PartsSheets extends RealmObject {
    private int contrato;
    private int parte;
    private String numero_parte;
    private String nombre_parte;
    private int user_id;

    /**
     * Realm uses this public no-argument constructor to build instances. Ints start at 0 and
     * strings at null until set.
     */
    public PartsSheets() {

    }


    /**
     * Arguments are positional, so the two adjacent Strings can be swapped without a compile
     * error.
     */
    public PartsSheets(int contrato, int parte, String numero_parte, String nombre_parte, int user_id) {
        this.contrato = contrato;
        this.parte = parte;
        this.numero_parte = numero_parte;
        this.nombre_parte = nombre_parte;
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

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}

/*
 * Holds one persisted Realm record with two int identifiers, two name strings, a boolean flag, a
 * second int identifier and a date kept as plain text. Callers fill it through either constructor
 * or the paired accessors. Because it extends RealmObject, each field is a column in the Realm
 * schema, so renaming, retyping or removing a field changes the schema and needs a migration for
 * existing databases.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class OperatorsSheets extends RealmObject {
    private int hoja;
    private int operador;
    private String nombre_operador;
    /**
     * Defaults to false on an object made with the empty constructor, so an unset record reads as
     * false rather than as unknown.
     */
    private boolean capacitado;
    private int supervisor_capacito;
    private String nombre_supervisor_capacito;
    /**
     * Kept as free text that nothing here parses or checks, so comparing or sorting by it follows
     * character order, not date order.
     */
    private String fecha_capacitacion;

    /**
     * Realm needs a public no-argument constructor to build instances when reading. Ints start at
     * 0, the boolean at false and strings at null until set.
     */
    public OperatorsSheets() {

    }

    public OperatorsSheets(int hoja, int operador, String nombre_operador, boolean capacitado, int supervisor_capacito, String nombre_supervisor_capacito, String fecha_capacitacion) {
        this.hoja = hoja;
        this.operador = operador;
        this.nombre_operador = nombre_operador;
        this.capacitado = capacitado;
        this.supervisor_capacito = supervisor_capacito;
        this.nombre_supervisor_capacito = nombre_supervisor_capacito;
        this.fecha_capacitacion = fecha_capacitacion;
    }

    public int getHoja() {
        return hoja;
    }

    public void setHoja(int hoja) {
        this.hoja = hoja;
    }

    public int getOperador() {
        return operador;
    }

    public void setOperador(int operador) {
        this.operador = operador;
    }

    public String getNombre_operador() {
        return nombre_operador;
    }

    public void setNombre_operador(String nombre_operador) {
        this.nombre_operador = nombre_operador;
    }

    public boolean isCapacitado() {
        return capacitado;
    }

    public void setCapacitado(boolean capacitado) {
        this.capacitado = capacitado;
    }

    public int getSupervisor_capacito() {
        return supervisor_capacito;
    }

    public void setSupervisor_capacito(int supervisor_capacito) {
        this.supervisor_capacito = supervisor_capacito;
    }

    public String getFecha_capacitacion() {
        return fecha_capacitacion;
    }

    public void setFecha_capacitacion(String fecha_capacitacion) {
        this.fecha_capacitacion = fecha_capacitacion;
    }

    public String getNombre_supervisor_capacito() {
        return nombre_supervisor_capacito;
    }

    public void setNombre_supervisor_capacito(String nombre_supervisor_capacito) {
        this.nombre_supervisor_capacito = nombre_supervisor_capacito;
    }
}

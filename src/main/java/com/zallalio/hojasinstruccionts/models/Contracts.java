/*
 * Realm-persisted contract record holding contrato and planta as ints and six String fields, with
 * a full constructor and plain accessors.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class Contracts extends RealmObject {
    private int contrato;
    private int planta;
    /**
     * fecha is kept as a plain String; nothing here parses or checks its format.
     */
    private String nombre_cliente, nombre_responsable, nombre_planta, fecha, estado_actual, descripcion;

    /**
     * Sets every field; nothing is validated, so null strings are stored as given.
     */
    public Contracts(int contrato, int planta, String nombre_cliente, String nombre_responsable, String nombre_planta, String fecha, String estado_actual, String descripcion) {
        this.contrato = contrato;
        this.planta = planta;
        this.nombre_cliente = nombre_cliente;
        this.nombre_responsable = nombre_responsable;
        this.nombre_planta = nombre_planta;
        this.fecha = fecha;
        this.estado_actual = estado_actual;
        this.descripcion = descripcion;
    }

    /**
     * Realm needs a public no-argument constructor to build managed instances when reading rows
     * back.
     */
    public Contracts() {

    }

    public String getNombre_planta() {
        return nombre_planta;
    }

    public void setNombre_planta(String nombre_planta) {
        this.nombre_planta = nombre_planta;
    }

    public int getContrato() {
        return contrato;
    }

    public void setContrato(int contrato) {
        this.contrato = contrato;
    }

    public int getPlanta() {
        return planta;
    }

    public void setPlanta(int planta) {
        this.planta = planta;
    }

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public void setNombre_cliente(String nombre_cliente) {
        this.nombre_cliente = nombre_cliente;
    }

    public String getNombre_responsable() {
        return nombre_responsable;
    }

    public void setNombre_responsable(String nombre_responsable) {
        this.nombre_responsable = nombre_responsable;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getEstado_actual() {
        return estado_actual;
    }

    public void setEstado_actual(String estado_actual) {
        this.estado_actual = estado_actual;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}

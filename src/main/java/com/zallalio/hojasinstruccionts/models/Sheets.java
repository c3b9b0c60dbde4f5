/*
 * Holds one persisted Realm record with three int identifiers, several descriptive strings, a
 * registration date kept as text, two boolean flags and an int count. Everything is set at once
 * through the seventeen-argument constructor or field by field through the accessors. Nothing is
 * computed or validated on the way in or out. Extending RealmObject makes each field a schema
 * column, so renaming or retyping one needs a Realm migration for existing data.
 */
package com.zallalio.hojasinstruccionts.models;

import io.realm.RealmObject;

public class Sheets extends RealmObject {
    /**
     * hoja, contrato and parte are plain ints. Nothing in this class ties them to the fields of
     * the same names in OperatorsSheets or Parts, so keeping them consistent falls to the code
     * that writes them.
     */
    private int hoja;
    private int contrato;
    private int parte;
    private String clave;
    private String descripcion;
    private String nombre_cliente;
    private String nombre_registra;
    /**
     * numero_parte and nombre_parte are plain String columns, copies rather than links. A later
     * change to a Parts record does not show up here.
     */
    private String numero_parte;
    private String nombre_parte;
    /**
     * Stored as text with no format check. Ordering by it follows character order rather than date
     * order unless every writer uses one fixed layout.
     */
    private String fecha_registro;
    private boolean compartida;
    private boolean requiere_calibracion;
    /**
     * Accepts any int, including zero and negative values, since no range is enforced here.
     */
    private int piezas;
    private String equipo_herramientas;
    private String equipo_seguridad;
    private String instrucciones;
    private String informacion_autorizacion;


    /**
     * Required by Realm to build objects. Ints start at 0, booleans at false and strings at null.
     */
    public Sheets() {

    }

    /**
     * Arguments are positional and many adjacent ones are Strings, so swapping two of them still
     * compiles and stores the values in the wrong columns. The same holds for compartida and
     * requiere_calibracion, which are both booleans.
     */
    public Sheets(int hoja, int contrato, int parte, String clave, String descripcion, String nombre_cliente, String nombre_registra, String numero_parte, String nombre_parte, String fecha_registro, boolean compartida, boolean requiere_calibracion, int piezas, String equipo_herramientas, String equipo_seguridad, String instrucciones, String informacion_autorizacion) {
        this.hoja = hoja;
        this.contrato = contrato;
        this.parte = parte;
        this.clave = clave;
        this.descripcion = descripcion;
        this.nombre_cliente = nombre_cliente;
        this.nombre_registra = nombre_registra;
        this.numero_parte = numero_parte;
        this.nombre_parte = nombre_parte;
        this.fecha_registro = fecha_registro;
        this.compartida = compartida;
        this.requiere_calibracion = requiere_calibracion;
        this.piezas = piezas;
        this.equipo_herramientas = equipo_herramientas;
        this.equipo_seguridad = equipo_seguridad;
        this.instrucciones = instrucciones;
        this.informacion_autorizacion = informacion_autorizacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public int getHoja() {
        return hoja;
    }

    public void setHoja(int hoja) {
        this.hoja = hoja;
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

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public void setNombre_cliente(String nombre_cliente) {
        this.nombre_cliente = nombre_cliente;
    }

    public String getNombre_registra() {
        return nombre_registra;
    }

    public void setNombre_registra(String nombre_registra) {
        this.nombre_registra = nombre_registra;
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

    public String getFecha_registro() {
        return fecha_registro;
    }

    public void setFecha_registro(String fecha_registro) {
        this.fecha_registro = fecha_registro;
    }

    public boolean isRequiere_calibracion() {
        return requiere_calibracion;
    }

    public void setRequiere_calibracion(boolean requiere_calibracion) {
        this.requiere_calibracion = requiere_calibracion;
    }

    public int getPiezas() {
        return piezas;
    }

    public void setPiezas(int piezas) {
        this.piezas = piezas;
    }

    public String getEquipo_herramientas() {
        return equipo_herramientas;
    }

    public void setEquipo_herramientas(String equipo_herramientas) {
        this.equipo_herramientas = equipo_herramientas;
    }

    public String getEquipo_seguridad() {
        return equipo_seguridad;
    }

    public void setEquipo_seguridad(String equipo_seguridad) {
        this.equipo_seguridad = equipo_seguridad;
    }

    public String getInstrucciones() {
        return instrucciones;
    }

    public void setInstrucciones(String instrucciones) {
        this.instrucciones = instrucciones;
    }

    public String getInformacion_autorizacion() {
        return informacion_autorizacion;
    }

    public void setInformacion_autorizacion(String informacion_autorizacion) {
        this.informacion_autorizacion = informacion_autorizacion;
    }

    public boolean isCompartida() {
        return compartida;
    }

    /**
     * On an object already managed by Realm, this and every other setter must run inside a write
     * transaction, or Realm throws an exception.
     */
    public void setCompartida(boolean compartida) {
        this.compartida = compartida;
    }
}

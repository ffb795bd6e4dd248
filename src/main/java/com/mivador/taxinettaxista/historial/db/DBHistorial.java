/*
 * Holds one row of the HISTORIAL table as plain values: a Long key and ten string columns, set
 * together by the constructor or one at a time by the setters. DBHistorialDao builds instances
 * from cursor rows in column order and reads them back through the getters when binding insert and
 * update statements. The key can be null until an insert assigns it through setIdcarrera_afiliado.
 */
package com.mivador.taxinettaxista.historial.db;

public class DBHistorial {
	/**
	 * Primary key, boxed so it can stay null before insert; a null key lets SQLite choose the row
	 * id.
	 */
	Long idcarrera_afiliado;
	String idcarrera;
	String idafiliado;
	String latitud;
	String longitud;
	String fecha_solicitud;
	/**
	 * Stored as text, but GetAllhistorialM filters on it by comparing it with an integer.
	 */
	String mes;
	String tiempo_llegada;
	String tiempo_servicio;
	String direccion;
	/**
	 * Stored as text, and also filtered by GetAllhistorialM with an integer comparison.
	 */
	String idestado_carrera;
	/**
	 * Argument order matches the table's column order, which readEntity relies on when it passes
	 * cursor columns 0 to 10 positionally.
	 */
	public DBHistorial(Long idcarrera_afiliado, String idcarrera,
			String idafiliado, String latitud, String longitud,
			String fecha_solicitud, String mes, String tiempo_llegada,
			String tiempo_servicio, String direccion, String idestado_carrera) {
		this.idcarrera_afiliado = idcarrera_afiliado;
		this.idcarrera = idcarrera;
		this.idafiliado = idafiliado;
		this.latitud = latitud;
		this.longitud = longitud;
		this.fecha_solicitud = fecha_solicitud;
		this.mes = mes;
		this.tiempo_llegada = tiempo_llegada;
		this.tiempo_servicio = tiempo_servicio;
		this.direccion = direccion;
		this.idestado_carrera = idestado_carrera;
	}
	public Long getIdcarrera_afiliado() {
		return idcarrera_afiliado;
	}
	/**
	 * Also called by DBHistorialDao.updateKeyAfterInsert to store the row id that an insert
	 * generated.
	 */
	public void setIdcarrera_afiliado(Long idcarrera_afiliado) {
		this.idcarrera_afiliado = idcarrera_afiliado;
	}
	public String getIdcarrera() {
		return idcarrera;
	}
	public void setIdcarrera(String idcarrera) {
		this.idcarrera = idcarrera;
	}
	public String getIdafiliado() {
		return idafiliado;
	}
	public void setIdafiliado(String idafiliado) {
		this.idafiliado = idafiliado;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getFecha_solicitud() {
		return fecha_solicitud;
	}
	public void setFecha_solicitud(String fecha_solicitud) {
		this.fecha_solicitud = fecha_solicitud;
	}
	public String getMes() {
		return mes;
	}
	public void setMes(String mes) {
		this.mes = mes;
	}
	public String getTiempo_llegada() {
		return tiempo_llegada;
	}
	public void setTiempo_llegada(String tiempo_llegada) {
		this.tiempo_llegada = tiempo_llegada;
	}
	public String getTiempo_servicio() {
		return tiempo_servicio;
	}
	public void setTiempo_servicio(String tiempo_servicio) {
		this.tiempo_servicio = tiempo_servicio;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getIdestado_carrera() {
		return idestado_carrera;
	}
	public void setIdestado_carrera(String idestado_carrera) {
		this.idestado_carrera = idestado_carrera;
	}

	
}

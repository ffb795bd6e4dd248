package com.mivador.taxinettaxista.home.ws;

/**
 * Declared as a field by the map screens and never used; the type alone is needed.
 */
public class SP_GetDireccionMapa {
}

// Stand-in for the app's backend server (the real one can't be had), plus the directions web
// service the map screens call. JDK HttpServer on 127.0.0.1; every reply is computed from the
// in-memory state (loaded from datos.json) and the request.
//
// Paths: /ws_v0.1-taxista/<service>[/<segments>] and /maps/api/directions/json?origin=..&destination=..
//
// Java API (tests and start glue play the passenger's side with it):
//   start(int port)                    idempotent; loads "stubs/backend/datos.json" (working dir)
//   start(int port, String datos)      same with another data file
//   reset()                            reload the starting state (also clears setCaida)
//   stop()
//   setCaida(boolean)                  true: every call answers HTTP 503 with a non-JSON body
//   pasajeroCancela(id) / pasajeroAborda(id) / pasajeroFinaliza(id)   passenger side of a ride
//   pasajeroResponde(id, msgInst)      passenger's reply "1".."5", read once by updateUbicacionTaxi
//   nuevaSolicitud(String json)        adds a pending request (keys as in datos.json), returns id
//   taxista(idafiliado, campo) / setTaxista(idafiliado, campo, valor)   driver field read/write
//   solicitud(id, campo)               request field (estado, taxista, msg_taxista, tllegada, ...)
//   alertas()                          the alert list
// Request estado: pendiente, tomada, llego, abordo, finalizada, cancelada.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BackendServer {
    static final double SALDO_MINIMO = 1.0;       // aceptarCarrera / favourite accept need this much
    static final double COMISION = 1.0;           // charged when the passenger boards
    static final int PUNTOS_POR_CARRERA = 10;
    static final double BONO_POR_CARRERA = 5.0;   // per finished trip of the current month
    static final double VELOCIDAD_MS = 30 / 3.6;  // assumed speed for directions (30 km/h)
    static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    static HttpServer server;
    static String archivo = "stubs/backend/datos.json";
    static boolean caida;
    static List<JSONObject> taxistas, pasajeros, solicitudes, codigos, alertas, historial;
    static final SecureRandom azar = new SecureRandom();

    // ---------------------------------------------------------------- Java API

    public static void start(int port) {
        start(port, archivo);
    }

    public static synchronized void start(int port, String datos) {
        if (server != null) return;
        archivo = datos;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", BackendServer::atender);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static synchronized void reset() {
        try {
            JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8));
            taxistas = lista(d, "taxistas");
            pasajeros = lista(d, "pasajeros");
            solicitudes = lista(d, "solicitudes");
            codigos = lista(d, "codigos");
            alertas = lista(d, "alertas");
            historial = lista(d, "historial");
            long ahora = System.currentTimeMillis();
            for (JSONObject s : solicitudes) s.put("fecha_ms", ahora);
            for (JSONObject a : alertas) a.put("fecha_ms", ahora - a.optLong("minutos_atras") * 60000);
            for (JSONObject h : historial) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -h.optInt("meses_atras"));
                h.put("fecha_ms", c.getTimeInMillis());
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        caida = false;
    }

    public static synchronized void setCaida(boolean valor) {
        caida = valor;
    }

    public static synchronized void pasajeroCancela(String id) throws JSONException {
        cerrar(buscar(solicitudes, "id", id), "cancelada", "2");
    }

    public static synchronized void pasajeroAborda(String id) throws JSONException {
        abordar(buscar(solicitudes, "id", id));
    }

    public static synchronized void pasajeroFinaliza(String id) throws JSONException {
        cerrar(buscar(solicitudes, "id", id), "finalizada", "5");
    }

    public static synchronized void pasajeroResponde(String id, String msgInst) throws JSONException {
        buscar(solicitudes, "id", id).put("msg_inst", msgInst);
    }

    public static synchronized String nuevaSolicitud(String json) throws JSONException {
        JSONObject s = new JSONObject(json);
        if (!s.has("id")) {
            long max = 0;
            for (JSONObject o : solicitudes) max = Math.max(max, Long.parseLong(o.getString("id")));
            s.put("id", String.valueOf(max + 1));
        }
        s.put("estado", "pendiente");
        s.put("fecha_ms", System.currentTimeMillis());
        solicitudes.add(s);
        return s.getString("id");
    }

    public static synchronized String taxista(String idafiliado, String campo) {
        return buscar(taxistas, "idafiliado", idafiliado).optString(campo, null);
    }

    public static synchronized void setTaxista(String idafiliado, String campo, String valor) throws JSONException {
        buscar(taxistas, "idafiliado", idafiliado).put(campo, valor);
    }

    public static synchronized String solicitud(String id, String campo) {
        return buscar(solicitudes, "id", id).optString(campo, null);
    }

    public static synchronized List<JSONObject> alertas() {
        return new ArrayList<>(alertas);
    }

    // ---------------------------------------------------------------- HTTP

    static void atender(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String cuerpo = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        int codigo = 200;
        String texto;
        synchronized (BackendServer.class) {
            try {
                String ruta = ex.getRequestURI().getRawPath();
                JSONObject r = null;
                if (caida) {
                    codigo = 503;
                } else if (ruta.startsWith("/maps/api/directions/json")) {
                    r = direcciones(ex.getRequestURI().getRawQuery());
                } else if (ruta.startsWith("/ws_v0.1-taxista/")) {
                    String[] seg = ruta.substring("/ws_v0.1-taxista/".length()).split("/");
                    JSONObject body = cuerpo.trim().isEmpty() ? new JSONObject() : new JSONObject(cuerpo);
                    r = servicio(ex.getRequestMethod() + " " + seg[0], seg, body);
                    if (r != null) r = new JSONObject().put("response", r);
                }
                if (r == null && codigo == 200) codigo = 404;
                texto = r != null ? r.toString() : codigo == 503 ? "Service Unavailable" : "Not Found";
            } catch (JSONException e) {
                codigo = 400;
                texto = "Bad Request: " + e.getMessage();
            } catch (RuntimeException e) {
                codigo = 500;
                texto = "Internal Server Error: " + e;
            }
        }
        byte[] salida = texto.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", codigo == 200 ? "application/json; charset=utf-8" : "text/plain");
        ex.sendResponseHeaders(codigo, salida.length);
        OutputStream out = ex.getResponseBody();
        out.write(salida);
        out.close();
    }

    /** The backend's services; answers the "response" object, or null for an unknown path. */
    static JSONObject servicio(String servicio, String[] seg, JSONObject b) throws JSONException {
        JSONObject t, s;
        int c;
        switch (servicio) {
            case "POST loginTaxista": {
                t = buscar(taxistas, "identificacion", b.optString("identificacion"));
                if (t == null || !t.getString("password").equals(b.optString("password")))
                    return r(1, "Carnet o contrasena incorrecta");
                if (!t.optBoolean("activo", true)) return r(9, "Usuario inactivo");
                StringBuilder token = new StringBuilder();
                for (int i = 0; i < 16; i++) token.append(String.format("%02x", azar.nextInt(256)));
                t.put("token_sesion", token.toString());
                t.put("push_token", b.optString("push_token"));
                JSONObject m = new JSONObject();
                for (String k : new String[]{"idafiliado", "nombre", "apellido", "sexo", "correo", "push_token",
                        "token_sesion", "telefono", "imagen", "ranking", "titulo", "saldo", "idcategoria_transporte"})
                    m.put(k, t.getString(k));
                m.put("resetPass", t.getInt("resetPass"));
                return r(0, "OK").put("msg", m);
            }
            case "POST setSolicitudPinTaxi": {
                t = buscar(taxistas, "correo", b.optString("correo"));
                if (t == null) return r(1, "Correo no registrado");
                t.put("pin", String.format(Locale.US, "%06d", azar.nextInt(1000000)));
                System.out.println("[backend] correo a " + t.getString("correo") + ": Su PIN para cambiar la"
                        + " contrasena es " + t.getString("pin"));
                return r(0, "PIN enviado");
            }
            case "POST setResetPassword": {
                t = buscar(taxistas, "correo", b.optString("correo"));
                if (t == null || !t.has("pin") || !t.getString("pin").equals(b.optString("pin")))
                    return r(1, "Correo o PIN incorrecto");
                t.put("password", b.getString("password"));
                t.remove("pin");
                return r(0, "Contrasena cambiada");
            }
            case "POST setModificarPassword": {
                t = sesion(b.optString("token_sesion"), b.optString("idafiliado"));
                if ((c = codigo(t)) != 0) return r(c);
                if (!t.getString("password").equals(b.optString("pass"))) return r(9, "Contrasena anterior no coincide");
                t.put("password", b.getString("password"));
                t.put("resetPass", 0);
                return r(0, "Contrasena cambiada");
            }
            case "PUT setPerfilTaxista": {
                t = sesion(b.optString("token_sesion"), b.optString("idafiliado"));
                if ((c = codigo(t)) != 0) return r(c);
                if (b.has("telefono")) t.put("telefono", b.getString("telefono"));
                if (b.has("img")) t.put("imagen", b.getString("img"));
                return r(0, "Perfil actualizado");
            }
            case "POST getS": {
                t = sesion(b.optString("token_sesion"), b.optString("idafiliado"));
                if ((c = codigo(t)) != 0) return r(c);
                JSONObject cod = buscar(codigos, "cod", b.optString("cod"));
                if (cod == null || cod.optBoolean("usado")) return r(5, "Codigo invalido");
                cod.put("usado", true);
                cod.put("usado_por", t.getString("idafiliado"));
                sumarSaldo(t, Double.parseDouble(cod.getString("monto")));
                return r(0, "Recarga realizada").put("saldo", t.getString("saldo"));
            }
            case "PUT setPeticiones": {
                t = sesion(b.optString("token"), b.optString("id_a"));
                if ((c = codigo(t)) != 0) return r(c);
                if (b.has("lat")) t.put("latitud", b.getString("lat"));
                if (b.has("lon")) t.put("longitud", b.getString("lon"));
                JSONArray msg = new JSONArray();
                for (JSONObject o : solicitudes)
                    if (o.getString("estado").equals("pendiente") && o.optString("favorito").isEmpty()
                            && o.optString("categoria").equals(t.getString("idcategoria_transporte")))
                        msg.put(item(o, t, false));
                JSONObject r = r(msg.length() == 0 ? 1 : 0, msg.length() == 0 ? "No hay solicitudes" : "OK")
                        .put("disponible", t.getString("disponible"))
                        .put("peticiones_favorito", favoritos(t).isEmpty() ? "0" : "1");
                return msg.length() == 0 ? r : r.put("msg", msg);
            }
            case "PUT setEstado": {
                t = sesion(b.optString("token"), b.optString("id_a"));
                c = codigo(t);
                if (c == 0) t.put("disponible", t.getString("disponible").equals("0") ? "1" : "0");
                return r(c).put("disponible", t == null ? "1" : t.getString("disponible"));
            }
            case "POST aceptarCarrera": {
                t = sesion(b.optString("token"), b.optString("id_u"));
                if ((c = codigo(t)) != 0) return r(c);
                s = buscar(solicitudes, "id", b.has("idmen") ? b.getString("idmen") : b.optString("idcar"));
                if (s == null) return r(1, "Solicitud no encontrada");
                if (!s.getString("estado").equals("pendiente") || !s.optString("favorito").isEmpty())
                    return r(5, "Esta solicitud ya ha sido tomada");
                if (saldo(t) < SALDO_MINIMO) return r(2, "Saldo insuficiente");
                asignar(s, t);
                if (b.has("lat")) t.put("latitud", b.getString("lat"));
                if (b.has("long")) t.put("longitud", b.getString("long"));
                if (!s.getString("tipo").equals("2")) return r(0, "Carrera aceptada");
                JSONObject m = new JSONObject();
                for (String k : new String[]{"latitud_final", "longitud_final", "direccion_final", "descripcion_final"})
                    m.put(k, s.getString(k));
                m.put("fecha_solicitud", fecha(s.getLong("fecha_ms")));
                m.put("idestado_mensaje", "1");
                return r(0, "Carrera aceptada").put("msg", m);
            }
            case "GET getEstadoSolicitudDisponible": {
                s = buscar(solicitudes, "id", seg(seg, 1));
                return s != null && s.getString("estado").equals("pendiente") ? r(0, "Disponible") : r(1, "No disponible");
            }
            case "GET getSolicitudesCarreraFavorito": {
                t = sesion(seg(seg, 1), seg(seg, 2));
                if ((c = codigo(t)) != 0) return r(c);
                JSONArray msg = new JSONArray();
                for (JSONObject o : favoritos(t)) msg.put(item(o, t, true));
                return msg.length() == 0 ? r(1, "No hay solicitudes") : r(0, "OK").put("msg", msg);
            }
            case "PUT setContestarPeticionCF": {
                t = sesion(b.optString("token"), b.optString("id_a"));
                if ((c = codigo(t)) != 0) return r(c);
                s = buscar(solicitudes, "id", b.optString("id_p"));
                if (s == null || !s.optString("favorito").equals(t.getString("idafiliado")))
                    return r(1, "Solicitud no encontrada");
                if (s.getString("estado").equals("cancelada")) return r(4, "Ya se cancelo esta carrera");
                if (!s.getString("estado").equals("pendiente")) return r(5, "Esta solicitud ya ha sido tomada");
                String resp = b.optString("respuesta");
                if (resp.equals("4")) {
                    s.put("estado", "cancelada");
                    s.put("cancelado_por", t.getString("idafiliado"));
                } else {
                    if (saldo(t) < SALDO_MINIMO) return r(2, "Saldo insuficiente");
                    asignar(s, t);
                    s.put("tiempo_estimado", resp.equals("1") ? "10" : resp.equals("2") ? "20" : "");
                }
                return r(0, "OK").put("id_carrera", s.getString("id"));
            }
            case "PUT updateUbicacionTaxi": {
                t = sesion(b.optString("token"), b.optString("id_u"));
                c = codigo(t);
                s = c == 0 ? carrera(b, t) : null;
                if (c == 0 && s == null) c = 1;
                String inst = "0";
                if (s != null) {
                    if (b.has("latitud")) t.put("latitud", b.getString("latitud"));
                    if (b.has("longitud")) t.put("longitud", b.getString("longitud"));
                    String e = s.getString("estado");
                    c = e.equals("cancelada") ? 10 : e.equals("finalizada") ? 11 : e.equals("abordo") ? 12 : 0;
                    inst = s.optString("msg_inst", "0");
                    s.put("msg_inst", "0");
                }
                JSONObject r = r(c).put("msg_inst", inst);
                if (c == 10 || c == 11) return r;
                return r.put("msg", new JSONObject().put("latitud", s == null ? "" : s.getString("latitud"))
                        .put("longitud", s == null ? "" : s.getString("longitud"))
                        .put("saldo", t == null ? "" : t.getString("saldo")));
            }
            case "PUT setNotificacionUsuario":
            case "PUT setNotificacionUsuarioPaquete": {
                t = sesion(b.optString("token"), b.optString("id_u"));
                if ((c = codigo(t)) != 0) return r(c);
                s = carrera(b, t);
                if (s == null) return r(1, "Carrera no encontrada");
                if (s.getString("estado").equals("cancelada")) return r(4, "Carrera cancelada");
                if (!s.getString("estado").equals("tomada") && !s.getString("estado").equals("llego"))
                    return r(1, "Carrera en otro estado");
                s.put("estado", "llego");
                return r(0, "Usuario notificado");
            }
            case "PUT abordarTaxi": {
                t = sesion(b.optString("token"), b.optString("id_u"));
                if ((c = codigo(t)) != 0) return r(c);
                s = carrera(b, t);
                if (s == null) return r(1, "Carrera no encontrada");
                if (s.getString("estado").equals("cancelada")) return r(4, "Carrera cancelada");
                if (!s.getString("estado").equals("tomada") && !s.getString("estado").equals("llego"))
                    return r(1, "Carrera en otro estado");
                s.put("tllegada", b.optString("tllegada"));
                abordar(s);
                return r(0, "Pasajero a bordo").put("saldo", t.getString("saldo"));
            }
            case "POST setmsg_usuario": {
                t = sesion(b.optString("token"), b.optString("id_a"));
                if ((c = codigo(t)) != 0) return r(c);
                s = carrera(b, t);
                if (s == null) return r(1, "Carrera no encontrada");
                s.put("msg_taxista", b.optString("msj"));
                return r(0, "Mensaje enviado");
            }
            case "PUT cancelCarrera":
            case "PUT finalizarCarreraTaxista": {
                boolean cancela = servicio.endsWith("cancelCarrera");
                t = sesion(b.optString("token"), b.optString(cancela ? "id_a" : "idafiliado"));
                if ((c = codigo(t)) != 0) return r(c);
                s = carrera(b, t);
                if (s == null) return r(1, "Carrera no encontrada");
                if (s.getString("estado").equals("cancelada")) return r(4, "Carrera ya cancelada");
                if (s.getString("estado").equals("finalizada")) return r(1, "Carrera ya finalizada");
                cerrar(s, cancela ? "cancelada" : "finalizada", cancela ? "2" : "5");
                return r(0, cancela ? "Carrera cancelada" : "Carrera finalizada");
            }
            case "POST setAlertaTaxista": {
                t = sesion(b.optString("tokenSesion"), b.optString("idafiliado"));
                if ((c = codigo(t)) != 0) return r(c);
                long id = 0;
                for (JSONObject a : alertas) id = Math.max(id, a.getLong("idalerta"));
                s = buscar(solicitudes, "id", b.optString("idcarrera"));
                alertas.add(new JSONObject().put("idalerta", id + 1).put("fecha_ms", System.currentTimeMillis())
                        .put("latitud", b.optString("latitud")).put("longitud", b.optString("longitud"))
                        .put("idcarrera", b.optString("idcarrera"))
                        .put("idusuario_app", s == null ? "0" : s.getString("id_u"))
                        .put("estado", "1").put("idafiliado", t.getString("idafiliado")));
                return r(0, "Alerta enviada");
            }
            case "GET getAllAlerta": {
                t = sesion(seg(seg, 1), seg(seg, 2));
                if ((c = codigo(t)) != 0) return r(c);
                JSONArray msg = new JSONArray();
                for (JSONObject a : alertas) {
                    JSONObject de = buscar(taxistas, "idafiliado", a.getString("idafiliado"));
                    if (a.getString("idafiliado").equals(t.getString("idafiliado"))) continue;
                    msg.put(new JSONObject().put("idalerta", a.getLong("idalerta"))
                            .put("hora_fecha", fecha(a.getLong("fecha_ms")))
                            .put("latitud", a.getString("latitud")).put("longitud", a.getString("longitud"))
                            .put("idcarrera", a.getString("idcarrera")).put("idusuario_app", a.getString("idusuario_app"))
                            .put("estado", a.getString("estado")).put("idafiliado", a.getString("idafiliado"))
                            .put("nombre", de.getString("nombre") + " " + de.getString("apellido"))
                            .put("telefono", de.getString("telefono")));
                }
                return msg.length() == 0 ? r(1, "No hay alertas") : r(0, "OK").put("msg", msg);
            }
            case "PUT setUpdateStateAlert": {
                t = sesion(b.optString("token"), b.optString("id_a"));
                if ((c = codigo(t)) != 0) return r(c);
                JSONObject a = buscar(alertas, "idalerta", b.optString("idalerta"));
                if (a == null) return r(1, "Alerta no encontrada");
                if (a.getString("estado").equals("2")) return r(5, "Alerta ya tomada");
                a.put("estado", "2");
                a.put("tomada_por", t.getString("idafiliado"));
                return r(0, "Alerta tomada");
            }
            case "GET getHistorialCarreraAfiliado": {
                t = sesion(seg(seg, 1), seg(seg, 2));
                if ((c = codigo(t)) != 0) return r(c);
                JSONArray msg = new JSONArray();
                for (JSONObject h : historial(t)) {
                    JSONObject o = new JSONObject().put("idcarrera_afiliado", h.getLong("idcarrera_afiliado"));
                    for (String k : new String[]{"idcarrera", "idafiliado", "latitud", "longitud", "tiempo_llegada",
                            "tiempo_servicio", "direccion", "idestado_carrera"})
                        o.put(k, h.getString(k));
                    msg.put(o.put("fecha_solicitud", fecha(h.getLong("fecha_ms")))
                            .put("Mes", String.valueOf(mesesAtras(h.getLong("fecha_ms")) + 1)));
                }
                return msg.length() == 0 ? r(1, "Sin historial") : r(0, "OK").put("msg", msg);
            }
            case "GET getCategoriaTaxista": {
                t = sesion(seg(seg, 1), seg(seg, 2));
                if ((c = codigo(t)) != 0) return r(c);
                int equipo = 0, votos = 0, suma = 0;
                for (JSONObject o : taxistas)
                    if (o.getString("idcategoria_transporte").equals(t.getString("idcategoria_transporte")))
                        equipo += terminadas(o, false).size() * PUNTOS_POR_CARRERA;
                for (JSONObject h : terminadas(t, false))
                    if (h.has("calificacion")) {
                        votos++;
                        suma += h.getInt("calificacion");
                    }
                return r(0, "OK").put("msg", new JSONObject()
                        .put("puntos_carrera", String.valueOf(terminadas(t, false).size() * PUNTOS_POR_CARRERA))
                        .put("puntuacion", String.valueOf(equipo))
                        .put("idafiliado", t.getString("idafiliado"))
                        .put("titulo", t.getString("titulo"))
                        .put("promedio", votos == 0 ? "null" : String.format(Locale.US, "%.1f", (double) suma / votos)));
            }
            case "GET getBonificacionTaxista": {
                t = sesion(seg(seg, 1), seg(seg, 2));
                if ((c = codigo(t)) != 0) return r(c);
                Calendar hoy = Calendar.getInstance();
                return r(0, "OK").put("msg", new JSONObject()
                        .put("mes", MESES[hoy.get(Calendar.MONTH)])
                        .put("anio", String.valueOf(hoy.get(Calendar.YEAR)))
                        .put("bonificacion", String.format(Locale.US, "%.2f", terminadas(t, true).size() * BONO_POR_CARRERA)));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject r(int codigo, String mensaje) throws JSONException {
        return new JSONObject().put("errorCode", codigo).put("errorMessage", mensaje);
    }

    static JSONObject r(int codigo) throws JSONException {
        return r(codigo, codigo == 0 ? "OK" : codigo == 7 ? "Sesion inactiva" : codigo == 9 ? "Usuario inactivo"
                : codigo == 10 ? "El pasajero cancelo la carrera" : codigo == 11 ? "Carrera finalizada"
                : codigo == 12 ? "Pasajero a bordo" : "No encontrado");
    }

    static List<JSONObject> lista(JSONObject d, String clave) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = d.getJSONArray(clave);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject buscar(List<JSONObject> l, String clave, String valor) {
        for (JSONObject o : l) if (o.optString(clave).equals(valor)) return o;
        return null;
    }

    static String seg(String[] seg, int i) {
        return i < seg.length ? seg[i] : "";
    }

    /** The driver holding this session token (and this id), or null. */
    static JSONObject sesion(String token, String idafiliado) {
        JSONObject t = buscar(taxistas, "token_sesion", token);
        return t == null || token.isEmpty() || !t.optString("idafiliado").equals(idafiliado) ? null : t;
    }

    static int codigo(JSONObject t) {
        return t == null ? 7 : t.optBoolean("activo", true) ? 0 : 9;
    }

    /** The ride named by idmen / idcar / idcarrera / id_car, when it is assigned to this driver. */
    static JSONObject carrera(JSONObject b, JSONObject t) throws JSONException {
        String id = "";
        for (String k : new String[]{"idmen", "idcar", "idcarrera", "id_car"})
            if (b.has(k)) {
                id = b.getString(k);
                break;
            }
        JSONObject s = buscar(solicitudes, "id", id);
        return s != null && s.optString("taxista").equals(t.getString("idafiliado")) ? s : null;
    }

    static List<JSONObject> favoritos(JSONObject t) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : solicitudes)
            if (s.getString("estado").equals("pendiente") && s.optString("favorito").equals(t.getString("idafiliado")))
                l.add(s);
        return l;
    }

    static JSONObject item(JSONObject s, JSONObject t, boolean favorito) throws JSONException {
        JSONObject p = buscar(pasajeros, "id_u", s.getString("id_u"));
        JSONObject o = new JSONObject()
                .put(favorito ? "idtemp_c_f" : "id", s.getString("id"))
                .put(favorito ? "idusuario_app" : "id_u", s.getString("id_u"))
                .put("direccion", s.getString("direccion")).put("latitud", s.getString("latitud"))
                .put("longitud", s.getString("longitud")).put("referencia", s.optString("referencia"))
                .put("nombre", p.getString("nombre")).put("apellido", p.getString("apellido"))
                .put("telefono", p.getString("telefono"))
                .put("distancia", String.format(Locale.US, "%.2f", metros(num(t.optString("latitud")),
                        num(t.optString("longitud")), num(s.getString("latitud")), num(s.getString("longitud"))) / 1000));
        if (favorito) return o.put("ac", s.optString("ac", "0"));
        o.put("tipo", s.getString("tipo"));
        if (s.getString("tipo").equals("2")) return o;
        return o.put("motivo_delivery", s.optString("motivo_delivery")).put("ac", s.optString("ac", "0"));
    }

    static void asignar(JSONObject s, JSONObject t) throws JSONException {
        s.put("estado", "tomada");
        s.put("taxista", t.getString("idafiliado"));
    }

    static void abordar(JSONObject s) throws JSONException {
        s.put("estado", "abordo");
        s.put("abordo_ms", System.currentTimeMillis());
        sumarSaldo(buscar(taxistas, "idafiliado", s.getString("taxista")), -COMISION);
    }

    /** Ends a ride; when a driver holds it, it goes to his history with idestado_carrera. */
    static void cerrar(JSONObject s, String estado, String idestado) throws JSONException {
        s.put("estado", estado);
        if (!s.has("taxista")) return;
        long id = 0, ahora = System.currentTimeMillis();
        for (JSONObject h : historial) id = Math.max(id, h.getLong("idcarrera_afiliado"));
        long servicio = s.has("abordo_ms") && idestado.equals("5") ? (ahora - s.getLong("abordo_ms")) / 1000 : 0;
        historial.add(new JSONObject().put("idcarrera_afiliado", id + 1).put("idcarrera", s.getString("id"))
                .put("idafiliado", s.getString("taxista")).put("latitud", s.getString("latitud"))
                .put("longitud", s.getString("longitud")).put("fecha_ms", s.getLong("fecha_ms"))
                .put("tiempo_llegada", s.optString("tllegada", "00:00"))
                .put("tiempo_servicio", String.format(Locale.US, "%02d:%02d", servicio / 60, servicio % 60))
                .put("direccion", s.getString("direccion")).put("idestado_carrera", idestado));
    }

    static List<JSONObject> historial(JSONObject t) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject h : historial) if (h.getString("idafiliado").equals(t.getString("idafiliado"))) l.add(h);
        return l;
    }

    /** The driver's finished trips (idestado_carrera 5), only this month's when soloEsteMes. */
    static List<JSONObject> terminadas(JSONObject t, boolean soloEsteMes) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject h : historial(t))
            if (h.getString("idestado_carrera").equals("5") && (!soloEsteMes || mesesAtras(h.getLong("fecha_ms")) == 0))
                l.add(h);
        return l;
    }

    static double saldo(JSONObject t) throws JSONException {
        return Double.parseDouble(t.getString("saldo"));
    }

    static void sumarSaldo(JSONObject t, double monto) throws JSONException {
        t.put("saldo", String.format(Locale.US, "%.2f", saldo(t) + monto));
    }

    static String fecha(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static int mesesAtras(long ms) {
        Calendar hoy = Calendar.getInstance(), c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return (hoy.get(Calendar.YEAR) - c.get(Calendar.YEAR)) * 12 + hoy.get(Calendar.MONTH) - c.get(Calendar.MONTH);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Haversine distance in metres. */
    static double metros(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- directions

    /** A straight route from origin to destination, cut in four steps of three points each. */
    static JSONObject direcciones(String query) throws JSONException {
        double[] o = null, d = null;
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] kv = par.split("=", 2);
            String v = kv.length > 1 ? decodificar(kv[1]) : "";
            // The Google Directions service also accepts an address or place id as origin or
            // destination. In this stub, a value without exactly one comma gives INVALID_REQUEST,
            // and a non-numeric part reads as 0.
            if (kv[0].equals("origin")) o = coordenada(v);
            if (kv[0].equals("destination")) d = coordenada(v);
        }
        if (o == null || d == null) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        // Distance here is the great-circle length between origin and destination, whereas the
        // Google service reports the length of its road route.
        double m = metros(o[0], o[1], d[0], d[1]);
        // Duration is that distance at a fixed 30 km/h, not a road and traffic estimate as the
        // Google service gives; for 1000 m, 1000 / 8.33 gives 120 s, shown as "2 min".
        long seg = Math.round(m / VELOCIDAD_MS);
        JSONArray pasos = new JSONArray();
        for (int i = 0; i < 4; i++) {
            double[][] pts = new double[3][];
            for (int j = 0; j < 3; j++) {
                double f = (i + j / 2.0) / 4;
                pts[j] = new double[]{o[0] + (d[0] - o[0]) * f, o[1] + (d[1] - o[1]) * f};
            }
            pasos.put(new JSONObject().put("polyline", new JSONObject().put("points", polilinea(pts))));
        }
        // The Google service gives a geocoded end_address. This stub uses the address of a stored
        // request whose start or final coordinates exactly equal the destination, and otherwise
        // the destination coordinates printed with five decimals.
        String dir = String.format(Locale.US, "%.5f, %.5f", d[0], d[1]);
        for (JSONObject s : solicitudes) {
            if (num(s.getString("latitud")) == d[0] && num(s.getString("longitud")) == d[1]) dir = s.getString("direccion");
            if (num(s.optString("latitud_final", "x")) == d[0] && num(s.optString("longitud_final", "x")) == d[1])
                dir = s.getString("direccion_final");
        }
        // The leg holds only distance, duration, end_address and steps, and each step only a
        // polyline. The Google service also returns fields such as start_address, start and end
        // locations, and an overview_polyline.
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", m < 1000 ? Math.round(m) + " m"
                        : String.format(Locale.US, "%.1f km", m / 1000)).put("value", Math.round(m)))
                .put("duration", new JSONObject().put("text", Math.max(1, Math.round(seg / 60.0)) + " min")
                        .put("value", seg))
                .put("end_address", dir)
                .put("steps", pasos);
        return new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    static double[] coordenada(String v) {
        String[] p = v.split(",");
        return p.length == 2 ? new double[]{num(p[0].trim()), num(p[1].trim())} : null;
    }

    /** Encoded polyline: per point the deltas of lat and lng in 1e-5 degrees, 5-bit chunks + 63. */
    static String polilinea(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long lat0 = 0, lng0 = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            cifrar(lat - lat0, sb);
            cifrar(lng - lng0, sb);
            lat0 = lat;
            lng0 = lng;
        }
        return sb.toString();
    }

    static void cifrar(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}

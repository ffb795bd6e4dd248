/*
 * Builds one DAO for each of the six tables over a shared database handle. The constructor first
 * copies the master's per-DAO config and gives each copy the requested identity scope. It then
 * creates the DAOs from those copies and this session, and finally registers each DAO under its
 * entity class so the base session can route entity-level calls to it. The getters return these
 * same instances for the life of the session.
 */
package com.mivador.taxinettaxista.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.mivador.taxinettaxista.alerta.db.DBAlerta;
import com.mivador.taxinettaxista.alerta.db.DBAlertaDao;
import com.mivador.taxinettaxista.historial.db.DBHistorial;
import com.mivador.taxinettaxista.historial.db.DBHistorialDao;
import com.mivador.taxinettaxista.home.bd.DBEstado;
import com.mivador.taxinettaxista.home.bd.DBEstadoDao;
import com.mivador.taxinettaxista.home.bd.DBPeticion;
import com.mivador.taxinettaxista.home.bd.DBPeticionDao;
import com.mivador.taxinettaxista.login.db.DBRegistro;
import com.mivador.taxinettaxista.login.db.DBRegistroDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per table; each DAO gets its own copy of the master's DaoConfig, so identity
 * scopes are not shared between sessions.
 */
public class DaoSession extends AbstractDaoSession {

    private final DBRegistroDao registroDao;
    private final DBEstadoDao estadoDao;
    private final DBPeticionDao peticionDao;
    private final DBCaminoTempDao caminoDao;
    private final DBAlertaDao alertaDao;
    private final DBHistorialDao historialDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a DAO class the master never registered, and clone would then
        // throw, so every class used here must match a registerDaoClass call in DaoMaster.
        DaoConfig registroDaoConfig = daoConfigMap.get(DBRegistroDao.class).clone();
        // This runs before the DAO constructors below, which read the identity scope from this
        // config.
        registroDaoConfig.initIdentityScope(type);

        DaoConfig estadoDaoConfig = daoConfigMap.get(DBEstadoDao.class).clone();
        estadoDaoConfig.initIdentityScope(type);

        DaoConfig peticionDaoConfig = daoConfigMap.get(DBPeticionDao.class).clone();
        peticionDaoConfig.initIdentityScope(type);

        DaoConfig caminoDaoConfig = daoConfigMap.get(DBCaminoTempDao.class).clone();
        caminoDaoConfig.initIdentityScope(type);

        DaoConfig alertaDaoConfig = daoConfigMap.get(DBAlertaDao.class).clone();
        alertaDaoConfig.initIdentityScope(type);

        DaoConfig historialDaoConfig = daoConfigMap.get(DBHistorialDao.class).clone();
        historialDaoConfig.initIdentityScope(type);

        registroDao = new DBRegistroDao(registroDaoConfig, this);
        estadoDao = new DBEstadoDao(estadoDaoConfig, this);
        peticionDao = new DBPeticionDao(peticionDaoConfig, this);
        caminoDao = new DBCaminoTempDao(caminoDaoConfig, this);
        alertaDao = new DBAlertaDao(alertaDaoConfig, this);
        historialDao = new DBHistorialDao(historialDaoConfig, this);

        // The keys are entity classes, not DAO classes. A call such as insert(entity) on the
        // session finds its DAO through this map, so an entity type not registered here cannot be
        // handled that way.
        registerDao(DBRegistro.class, registroDao);
        registerDao(DBEstado.class, estadoDao);
        registerDao(DBPeticion.class, peticionDao);
        registerDao(DBCaminoTemp.class, caminoDao);
        registerDao(DBAlerta.class, alertaDao);
        registerDao(DBHistorial.class, historialDao);
    }

    /**
     * Returns the instance built in the constructor; no new DAO is made on each call.
     */
    public DBRegistroDao getRegistroDao() {
        return registroDao;
    }

    public DBEstadoDao getEstadoDao() {
        return estadoDao;
    }

    public DBPeticionDao getPeticionDao() {
        return peticionDao;
    }

    public DBCaminoTempDao getCaminoDao() {
        return caminoDao;
    }

    public DBAlertaDao getAlertaDao() {
        return alertaDao;
    }

    public DBHistorialDao getHistorialDao() {
        return historialDao;
    }

}

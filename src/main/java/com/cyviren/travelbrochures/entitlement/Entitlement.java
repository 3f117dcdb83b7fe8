package com.cyviren.travelbrochures.entitlement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyviren.travelbrochures.persistence.PersistenceManager;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * What the entitlement service answered for one product id: whether the user holds it and, if so,
 * the signed ticket that the delivery server wants for protected content. Stored one row per
 * product id.
 */
@DatabaseTable
public class Entitlement {
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Created on the first getDao() call; the static _persistenceManager must be injected by then.
     */
    static Dao<Entitlement, String> _dao = null;

    public static synchronized Dao<Entitlement, String> getDao() throws SQLException {
        if (_dao == null) {
            _dao = _persistenceManager.createDao(Entitlement.class, String.class);
        }
        return _dao;
    }

    @DatabaseField(id = true, columnName = "productId")
    private String _productId;
    @DatabaseField(columnName = "isEntitlement")
    private boolean _isEntitlement;
    @DatabaseField(columnName = "signature")
    private String _signature;
    @DatabaseField(columnName = "signingKeyId")
    private String _signingKeyId;
    @DatabaseField(columnName = "accessTicket")
    private String _accessTicket;

    Entitlement() {
        // for ormlite
    }

    public Entitlement(String productId, boolean isEntitlement, String signature, String signingKeyId, String accessTicket) {
        _productId = productId;
        _isEntitlement = isEntitlement;
        _signature = signature;
        _signingKeyId = signingKeyId;
        _accessTicket = accessTicket;
    }

    public String getProductId() {
        return _productId;
    }

    /**
     * True when the user holds the product; false for a stored "not entitled" answer.
     */
    public boolean isEntitlement() {
        return _isEntitlement;
    }

    public String getSignature() {
        return _signature;
    }

    public String getSigningKeyId() {
        return _signingKeyId;
    }

    public String getAccessTicket() {
        return _accessTicket;
    }

    @Override
    public String toString() {
        return "Entitlement[" + _productId + (_isEntitlement ? ", entitled]" : ", not entitled]");
    }
}

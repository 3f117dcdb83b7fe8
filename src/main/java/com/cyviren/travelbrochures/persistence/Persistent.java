package com.cyviren.travelbrochures.persistence;

import java.sql.SQLException;

public interface Persistent {

    public void persist() throws SQLException;

    /**
     * @return <code>true</code> if and only if {@link #postConstruct()} should
     * be run. Otherwise, returns <code>false</code>.
     */
    public boolean shouldPostConstruct();

    /**
     * Runs only when shouldPostConstruct() returns true, per that method's contract.
     */
    public void postConstruct();

}

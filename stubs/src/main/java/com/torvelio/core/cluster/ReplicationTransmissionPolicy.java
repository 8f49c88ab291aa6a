// Stand-in for the space server's cluster API: how one member replicates to another.
package com.torvelio.core.cluster;

import java.io.Serializable;

/**
 * The transmission from a source member to a target member of a replication group: which
 * operations go (T take, W write, N notify), whether it is disabled, and its modes.
 */
public class ReplicationTransmissionPolicy implements Serializable, Cloneable {

    public String m_SourceSpace;
    public String m_TargetSpace;
    public String m_RepTransmissionOperations;
    public boolean m_SyncOnCommit;
    public boolean m_DisableTransmission;
    private String communicationMode;
    private boolean oneWayReplication;
    private boolean syncReplication;

    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace, String operations,
                                         boolean syncOnCommit, String communicationMode, boolean disableTransmission) {
        m_SourceSpace = sourceSpace;
        m_TargetSpace = targetSpace;
        m_RepTransmissionOperations = operations;
        m_SyncOnCommit = syncOnCommit;
        m_DisableTransmission = disableTransmission;
        this.communicationMode = communicationMode;
    }

    /**
     * A unicast transmission.
     */
    public ReplicationTransmissionPolicy(String sourceSpace, String targetSpace, String operations,
                                         boolean syncOnCommit, boolean disableTransmission) {
        this(sourceSpace, targetSpace, operations, syncOnCommit, "unicast", disableTransmission);
    }

    public String getCommunicationMode() {
        return communicationMode;
    }

    public boolean isOneWayReplication() {
        return oneWayReplication;
    }

    public void setOneWayReplication(boolean oneWayReplication) {
        this.oneWayReplication = oneWayReplication;
    }

    public boolean isSyncReplication() {
        return syncReplication;
    }

    public void setSyncReplication(boolean syncReplication) {
        this.syncReplication = syncReplication;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public String toString() {
        return m_SourceSpace + "->" + m_TargetSpace + " " + m_RepTransmissionOperations
                + (m_DisableTransmission ? " disabled" : "");
    }
}

// Stand-in for the space server's client API: the primary/backup mode of a space.
package com.gigaspaces.cluster.activeelection;

/**
 * The mode of a space in its cluster; a space that is not clustered is always PRIMARY.
 */
public enum SpaceMode {
    PRIMARY, BACKUP, NONE
}

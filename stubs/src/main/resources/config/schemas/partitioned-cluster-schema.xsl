<?xml version="1.0"?>
<!-- Stand-in cluster schema: primaries share the data by hash, each replicating to its own backups. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <description xmlns="urn:cluster-schema">The primaries share the data by hash and fail over to one another; each primary replicates synchronously to its backups.</description>
    <backup-member-only xmlns="urn:cluster-schema"/>
    <xsl:template match="/cluster-config">
        <cluster-config>
            <xsl:copy-of select="*[not(self::cluster-members)]"/>
            <cluster-members>
                <xsl:for-each select="cluster-members/member">
                    <member><xsl:copy-of select="*"/></member>
                </xsl:for-each>
            </cluster-members>
            <groups>
                <group>
                    <group-name><xsl:value-of select="cluster-name"/>_partitions</group-name>
                    <group-members>
                        <xsl:for-each select="cluster-members/member[not(@backup-of)]">
                            <member><xsl:copy-of select="member-name"/></member>
                        </xsl:for-each>
                    </group-members>
                    <load-bal-policy>
                        <load-bal-impl-class>com.gigaspaces.cluster.loadbalance.LoadBalanceImpl</load-bal-impl-class>
                        <default><policy-type>hash-based</policy-type></default>
                    </load-bal-policy>
                    <fail-over-policy>
                        <default><policy-type>fail-to-available</policy-type></default>
                    </fail-over-policy>
                </group>
                <xsl:for-each select="cluster-members/member[not(@backup-of)]">
                    <xsl:variable name="primary" select="member-name"/>
                    <xsl:if test="../member[@backup-of = $primary]">
                        <group>
                            <group-name><xsl:value-of select="concat(/cluster-config/cluster-name, '_replication_', position())"/></group-name>
                            <group-members>
                                <member><xsl:copy-of select="member-name"/></member>
                                <xsl:for-each select="../member[@backup-of = $primary]">
                                    <member><xsl:copy-of select="member-name"/></member>
                                </xsl:for-each>
                            </group-members>
                            <repl-policy>
                                <replication-mode>sync-rec-ack</replication-mode>
                                <communication-mode>unicast</communication-mode>
                                <recovery>true</recovery>
                            </repl-policy>
                        </group>
                    </xsl:if>
                </xsl:for-each>
            </groups>
        </cluster-config>
    </xsl:template>
</xsl:stylesheet>

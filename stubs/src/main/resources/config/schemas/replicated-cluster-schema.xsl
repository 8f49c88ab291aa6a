<?xml version="1.0"?>
<!-- Stand-in cluster schema: every member in one group that replicates all to all, balances load and fails over. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <description xmlns="urn:cluster-schema">All members in one group: each replicates to all others (sync-rec-ack), load is balanced round-robin and a failed member's work goes to any available member.</description>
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
                    <group-name><xsl:value-of select="cluster-name"/>_group</group-name>
                    <group-members>
                        <xsl:for-each select="cluster-members/member">
                            <member><xsl:copy-of select="member-name"/></member>
                        </xsl:for-each>
                    </group-members>
                    <repl-policy>
                        <replication-mode>sync-rec-ack</replication-mode>
                        <communication-mode>unicast</communication-mode>
                        <recovery>true</recovery>
                    </repl-policy>
                    <load-bal-policy>
                        <load-bal-impl-class>com.gigaspaces.cluster.loadbalance.LoadBalanceImpl</load-bal-impl-class>
                        <default><policy-type>round-robin</policy-type></default>
                    </load-bal-policy>
                    <fail-over-policy>
                        <default><policy-type>fail-to-available</policy-type></default>
                    </fail-over-policy>
                </group>
            </groups>
        </cluster-config>
    </xsl:template>
</xsl:stylesheet>

// Stand-in for the space server's client API: a space's settings as named properties.
package com.torvelio.core;

import java.util.Properties;

/**
 * A space's settings, each a text property named "space-config.*"; typed accessors read and
 * write them. A new instance holds the server's default for each setting. Values that are not
 * text (the master-local cache properties, a configuration's filters) are kept beside them.
 */
public class JSpaceAttributes extends Properties {

    private static final long serialVersionUID = 1L;

    private Properties m_dcacheProperties = new Properties();

    public JSpaceAttributes() {
        setProperty("space-config.connection-retries", "3");
        setProperty("space-config.notify-retries", "3");
        setProperty("space-config.expiration-time-interval", "10000");
        setProperty("space-config.engine.min-threads", "1");
        setProperty("space-config.engine.max-threads", "64");
        setProperty("space-config.engine.implicit-indexes", "0");
        setProperty("space-config.serialization-type", "2");
        setProperty("space-config.persistent.check-point-period", "-1");
        setProperty("space-config.persistent.number-sync-objects", "-1");
        setProperty("space-config.persistent.page-pool-size", "4096");
        setProperty("space-config.persistent.db-name", "");
        setProperty("space-config.persistent.db-password", "");
        setProperty("space-config.persistent.db-user-name", "");
        setProperty("space-config.persistent.adapter-type", "");
        setProperty("space-config.persistent.sync-on-commit", "true");
        setProperty("space-config.persistent.init-connections", "1");
        setProperty("space-config.persistent.max-connections", "10");
        setProperty("space-config.persistent.reset-on-failure", "false");
        setProperty("space-config.cluster.config-url", "none");
        setProperty("space-config.ssl.enabled", "false");
        setProperty("space-config.ssl.keystore", "");
        setProperty("space-config.ssl.truststore", "");
        setProperty("space-config.ssl.password", "");
        setProperty("space-config.cache.size", "100000");
        setProperty("space-config.cache.policy", "1");
        setProperty("space-config.memory-usage.enabled", "false");
        setProperty("space-config.memory-usage.high-watermark", "95");
        setProperty("space-config.memory-usage.low-watermark", "75");
        setProperty("space-config.memory-usage.write-only-block", "85");
        setProperty("space-config.memory-usage.write-only-check", "76");
        setProperty("space-config.memory-usage.eviction-batch-size", "500");
        setProperty("space-config.memory-usage.retry-count", "5");
        setProperty("space-config.jms.rmi-port", "10098");
        setProperty("space-config.jms.topic-names", "");
        setProperty("space-config.jms.queue-names", "");
        setProperty("space-config.engine.extended-match-classes", "");
        setProperty("space-config.dcache.config-name", "DefaultConfig");
        setProperty("space-config.qp.auto-commit", "true");
        setProperty("space-config.qp.init-jmx", "false");
        setProperty("space-config.qp.parser-case-sensitivity", "true");
        setProperty("space-config.qp.space-read-lease-time", "0");
        setProperty("space-config.qp.space-write-lease-time", "9223372036854775807");
        setProperty("space-config.qp.trace-exec-time", "false");
        setProperty("space-config.qp.transaction-timeout", "30");
        setProperty("space-config.qp.date-format", "yyyy-MM-dd");
        setProperty("space-config.qp.date-time-format", "yyyy-MM-dd HH:mm:ss");
        setProperty("space-config.qp.time-format", "HH:mm:ss");
        setProperty("space-config.ssl.stub-handler", Constants.SSLStubHandler.SSL_STUB_HANDLER_CLASS_DEFAULT);
    }

    /**
     * Sets the property, or removes it for null.
     */
    protected void set(String key, String value) {
        if (value == null)
            remove(key);
        else
            setProperty(key, value);
    }

    public String getSchemaName() { return getProperty("space-config.schema"); }
    public void setSchemaName(String value) { set("space-config.schema", value); }

    /**
     * The master-local cache's properties (name to value).
     */
    public Properties getDCacheProperties() {
        return m_dcacheProperties;
    }

    public void setDCacheProperties(Properties properties) {
        m_dcacheProperties = properties;
    }

    public String getConnectionRetries() { return getProperty("space-config.connection-retries"); }
    public void setConnectionRetries(String value) { set("space-config.connection-retries", value); }

    public String getNotifyRetries() { return getProperty("space-config.notify-retries"); }
    public void setNotifyRetries(String value) { set("space-config.notify-retries", value); }

    public String getExpirationTimeInterval() { return getProperty("space-config.expiration-time-interval"); }
    public void setExpirationTimeInterval(String value) { set("space-config.expiration-time-interval", value); }

    public String getEngineMinThreads() { return getProperty("space-config.engine.min-threads"); }
    public void setEngineMinThreads(String value) { set("space-config.engine.min-threads", value); }

    public String getEngineMaxThreads() { return getProperty("space-config.engine.max-threads"); }
    public void setEngineMaxThreads(String value) { set("space-config.engine.max-threads", value); }

    public String getNumberImplicitIndexes() { return getProperty("space-config.engine.implicit-indexes"); }
    public void setNumberImplicitIndexes(String value) { set("space-config.engine.implicit-indexes", value); }

    public int getSerializationType() { return Integer.parseInt(getProperty("space-config.serialization-type")); }
    public void setSerializationType(int value) { set("space-config.serialization-type", String.valueOf(value)); }

    public String getStorageAdapterClass() { return getProperty("space-config.persistent.storage-adapter-class"); }
    public void setStorageAdapterClass(String value) { set("space-config.persistent.storage-adapter-class", value); }

    public String getStorageAdapterURL() { return getProperty("space-config.persistent.storage-adapter-url"); }
    public void setStorageAdapterURL(String value) { set("space-config.persistent.storage-adapter-url", value); }

    public int getCheckPointPeriod() { return Integer.parseInt(getProperty("space-config.persistent.check-point-period")); }
    public void setCheckPointPeriod(int value) { set("space-config.persistent.check-point-period", String.valueOf(value)); }

    public int getNumberSyncObjects() { return Integer.parseInt(getProperty("space-config.persistent.number-sync-objects")); }
    public void setNumberSyncObjects(int value) { set("space-config.persistent.number-sync-objects", String.valueOf(value)); }

    public int getPagePoolSize() { return Integer.parseInt(getProperty("space-config.persistent.page-pool-size")); }
    public void setPagePoolSize(int value) { set("space-config.persistent.page-pool-size", String.valueOf(value)); }

    public String getDbName() { return getProperty("space-config.persistent.db-name"); }
    public void setDbName(String value) { set("space-config.persistent.db-name", value); }

    public String getDbPassword() { return getProperty("space-config.persistent.db-password"); }
    public void setDbPassword(String value) { set("space-config.persistent.db-password", value); }

    public String getDbUserName() { return getProperty("space-config.persistent.db-user-name"); }
    public void setDbUserName(String value) { set("space-config.persistent.db-user-name", value); }

    public String getAdapterType() { return getProperty("space-config.persistent.adapter-type"); }
    public void setAdapterType(String value) { set("space-config.persistent.adapter-type", value); }

    public boolean isSyncOnCommit() { return Boolean.parseBoolean(getProperty("space-config.persistent.sync-on-commit")); }
    public void setSyncOnCommit(boolean value) { set("space-config.persistent.sync-on-commit", String.valueOf(value)); }

    public String getInitSAConnections() { return getProperty("space-config.persistent.init-connections"); }
    public void setInitSAConnections(String value) { set("space-config.persistent.init-connections", value); }

    public String getMaxSAConnections() { return getProperty("space-config.persistent.max-connections"); }
    public void setMaxSAConnections(String value) { set("space-config.persistent.max-connections", value); }

    public boolean isResetOnFailure() { return Boolean.parseBoolean(getProperty("space-config.persistent.reset-on-failure")); }
    public void setResetOnFailure(boolean value) { set("space-config.persistent.reset-on-failure", String.valueOf(value)); }

    public String getClusterConfigURL() { return getProperty("space-config.cluster.config-url"); }
    public void setClusterConfigURL(String value) { set("space-config.cluster.config-url", value); }

    public boolean isSSLEnabled() { return Boolean.parseBoolean(getProperty("space-config.ssl.enabled")); }
    public void setSSLEnabled(String value) { set("space-config.ssl.enabled", value); }

    public String getStubHandler() { return getProperty("space-config.ssl.stub-handler"); }
    public void setStubHandler(String value) { set("space-config.ssl.stub-handler", value); }

    public String getSSLKeyStore() { return getProperty("space-config.ssl.keystore"); }
    public void setSSLKeyStore(String value) { set("space-config.ssl.keystore", value); }

    public String getSSLTrustStore() { return getProperty("space-config.ssl.truststore"); }
    public void setSSLTrustStore(String value) { set("space-config.ssl.truststore", value); }

    public String getSSLPassword() { return getProperty("space-config.ssl.password"); }
    public void setSSLPassword(String value) { set("space-config.ssl.password", value); }

    public String getCacheManagerSize() { return getProperty("space-config.cache.size"); }
    public void setCacheManagerSize(String value) { set("space-config.cache.size", value); }

    public String getCachePolicy() { return getProperty("space-config.cache.policy"); }
    public void setCachePolicy(String value) { set("space-config.cache.policy", value); }

    public boolean isEngineMemoryUsageEnabled() { return Boolean.parseBoolean(getProperty("space-config.memory-usage.enabled")); }
    public void setEngineMemoryUsageEnabled(String value) { set("space-config.memory-usage.enabled", value); }

    public String getEngineMemoryUsageHighPercentageRatio() { return getProperty("space-config.memory-usage.high-watermark"); }
    public void setEngineMemoryUsageHighPercentageRatio(String value) { set("space-config.memory-usage.high-watermark", value); }

    public String getEngineMemoryUsageLowPercentageRatio() { return getProperty("space-config.memory-usage.low-watermark"); }
    public void setEngineMemoryUsageLowPercentageRatio(String value) { set("space-config.memory-usage.low-watermark", value); }

    public String getEngineMemoryUsageWriteOnlyBlockPercentageRatio() { return getProperty("space-config.memory-usage.write-only-block"); }
    public void setEngineMemoryUsageWriteOnlyBlockPercentageRatio(String value) { set("space-config.memory-usage.write-only-block", value); }

    public String getEngineMemoryWriteOnlyCheckPercentageRatio() { return getProperty("space-config.memory-usage.write-only-check"); }
    public void setEngineMemoryWriteOnlyCheckPercentageRatio(String value) { set("space-config.memory-usage.write-only-check", value); }

    public String getEngineMemoryUsageEvictionBatchSize() { return getProperty("space-config.memory-usage.eviction-batch-size"); }
    public void setEngineMemoryUsageEvictionBatchSize(String value) { set("space-config.memory-usage.eviction-batch-size", value); }

    public String getEngineMemoryUsageRetryCount() { return getProperty("space-config.memory-usage.retry-count"); }
    public void setEngineMemoryUsageRetryCount(String value) { set("space-config.memory-usage.retry-count", value); }

    public String getJMSRmiPort() { return getProperty("space-config.jms.rmi-port"); }
    public void setJMSRmiPort(String value) { set("space-config.jms.rmi-port", value); }

    public String getJMSTopicNames() { return getProperty("space-config.jms.topic-names"); }
    public void setJMSTopicNames(String value) { set("space-config.jms.topic-names", value); }

    public String getJMSQueueNames() { return getProperty("space-config.jms.queue-names"); }
    public void setJMSQueueNames(String value) { set("space-config.jms.queue-names", value); }

    public String getEngineExtendedMatchClasses() { return getProperty("space-config.engine.extended-match-classes"); }
    public void setEngineExtendedMatchClasses(String value) { set("space-config.engine.extended-match-classes", value); }

    public String getDCacheConfigName() { return getProperty("space-config.dcache.config-name"); }
    public void setDCacheConfigName(String value) { set("space-config.dcache.config-name", value); }

    public boolean isQPAutoCommit() { return Boolean.parseBoolean(getProperty("space-config.qp.auto-commit")); }
    public void setQPAutoCommit(boolean value) { set("space-config.qp.auto-commit", String.valueOf(value)); }

    public boolean isQPInitJMX() { return Boolean.parseBoolean(getProperty("space-config.qp.init-jmx")); }
    public void setQPInitJMX(boolean value) { set("space-config.qp.init-jmx", String.valueOf(value)); }

    public boolean isQPParserCaseSensetivity() { return Boolean.parseBoolean(getProperty("space-config.qp.parser-case-sensitivity")); }
    public void setQPParserCaseSensetivity(boolean value) { set("space-config.qp.parser-case-sensitivity", String.valueOf(value)); }

    public String getQpSpaceReadLeaseTime() { return getProperty("space-config.qp.space-read-lease-time"); }
    public void setQpSpaceReadLeaseTime(String value) { set("space-config.qp.space-read-lease-time", value); }

    public String getQpSpaceWriteLeaseTime() { return getProperty("space-config.qp.space-write-lease-time"); }
    public void setQpSpaceWriteLeaseTime(String value) { set("space-config.qp.space-write-lease-time", value); }

    public boolean isQPTraceExecTime() { return Boolean.parseBoolean(getProperty("space-config.qp.trace-exec-time")); }
    public void setQPTraceExecTime(boolean value) { set("space-config.qp.trace-exec-time", String.valueOf(value)); }

    public String getQpTransactionTimeout() { return getProperty("space-config.qp.transaction-timeout"); }
    public void setQpTransactionTimeout(String value) { set("space-config.qp.transaction-timeout", value); }

    public String getQpDateFormat() { return getProperty("space-config.qp.date-format"); }
    public void setQpDateFormat(String value) { set("space-config.qp.date-format", value); }

    public String getQpDateTimeFormat() { return getProperty("space-config.qp.date-time-format"); }
    public void setQpDateTimeFormat(String value) { set("space-config.qp.date-time-format", value); }

    public String getQpTimeFormat() { return getProperty("space-config.qp.time-format"); }
    public void setQpTimeFormat(String value) { set("space-config.qp.time-format", value); }
}

/*
 * Holds the settings of one benchmark run as plain mutable properties, plus string constants that
 * name object types, operation types and transaction types. Numeric settings are Integer, so each
 * reads null until set, while the flags start false. Setters store whatever they receive, with no
 * range or value checks.
 */
package com.torvelio.tools.spacebrowser.benchmark;

public class BenchmarkGUIConfiguration
{
    //object types
    public static final String VALUE_JAVA_SPACE = "JavaSpace";
    public static final String VALUE_MAP = "Map";

	//operation types
	public static final String VALUE_WRITE = "Write";
	public static final String VALUE_READ = "Read";
	public static final String VALUE_TAKE = "Take";
	public static final String VALUE_WRITE_AND_READ = "WriteAndRead";
	public static final String VALUE_WRITE_AND_TAKE = "WriteAndTake";
	public static final String VALUE_WRITE_AND_NOTIFY = "WriteAndNotify";
	public static final String VALUE_PUT = "Put";
	public static final String VALUE_GET = "Get";
	public static final String VALUE_REMOVE = "Remove";
	public static final String VALUE_PUT_AND_GET = "PutAndGet";
	public static final String VALUE_PUT_AND_REMOVE = "PutAndRemove";
	
	//transaction types
	public static final String VALUE_NONE_TRANSACTION = "None";
	public static final String VALUE_LOCAL_TRANSACTION = "Local";
	public static final String VALUE_DISTRIBUTED_TRANSACTION = "Distributed";
	
	
	/**
	 * Counts are boxed, so an unset value reads as null; unboxing one that was never set throws a
	 * NullPointerException.
	 */
	private Integer threadsNumber;
	private Integer iterationsNumber;
	private Integer entrySize;
	private Integer samplingRate;
	private Integer batchesNumber;
	private Integer readTakeTimeout;
	/**
	 * The two lease flags are independent: nothing here stops both being true, or ties them to
	 * leaseTime.
	 */
	private boolean isNoWriteLease;
	private boolean isForeverLease;
	private Integer leaseTime;
	private boolean isClusteredProxy;
	private boolean isDisplayThreadsThroughput;
	private boolean isCleanSpace;
	
	/**
	 * Stored as given; nothing checks that it matches one of the operation constants above.
	 */
	private String operationType;
	private String operationName;
	private boolean isParallelOperations;
	private Integer repeatOperationsNumber;
	
	/**
	 * Any string is accepted, not only the three transaction constants, and commitFrequency is
	 * kept whatever the type.
	 */
	private String transactionType;
	private Integer commitFrequency;
	
	/**
	 * The cache type string is kept even while the cache flag is false.
	 */
	private boolean isMasterLocalCache;
	private String masterLocalCacheType;
	
	/**
	 * fileName is kept whether or not saving to a file is switched on.
	 */
	private boolean isSaveResultsToFile;
	private String fileName;
	
	/**
	 * Nothing here checks that objectType holds one of the two object type constants.
	 */
	private String objectType;
	
	/**
	 * Kept as a plain string; no URL parsing or validation happens here.
	 */
	private String distribTxnManagerURL;

	
	//getters and setters
	public String getObjectType() {
		return objectType;
	}


	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}


	public Integer getBatchesNumber() {
		return batchesNumber;
	}


	public void setBatchesNumber(Integer batchesNumber) {
		this.batchesNumber = batchesNumber;
	}


	public Integer getCommitFrequency()
	{
		return commitFrequency;
	}


	public void setCommitFrequency(Integer commitFrequencyVal) {
		this.commitFrequency = commitFrequencyVal;
	}


	public Integer getEntrySize() {
		return entrySize;
	}


	public void setEntrySize(Integer entrySizeVal) {
		this.entrySize = entrySizeVal;
	}


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileNameVal) {
		this.fileName = fileNameVal;
	}


	/**
	 * Boolean getters use the is prefix and their setters drop it, so the property reads as
	 * cleanSpace.
	 */
	public boolean isCleanSpace() {
		return isCleanSpace;
	}


	public void setCleanSpace(boolean isCleanSpaceVal) {
		this.isCleanSpace = isCleanSpaceVal;
	}


	public boolean isClusteredProxy() {
		return isClusteredProxy;
	}


	public void setClusteredProxy(boolean isClusteredProxyVal) {
		this.isClusteredProxy = isClusteredProxyVal;
	}


	public boolean isDisplayThreadsThroughput() {
		return isDisplayThreadsThroughput;
	}


	public void setDisplayThreadsThroughput(boolean isDisplayThreadsThroughputVal) {
		this.isDisplayThreadsThroughput = isDisplayThreadsThroughputVal;
	}


	public boolean isForeverLease() {
		return isForeverLease;
	}


	public void setForeverLease(boolean isForeverLeaseVal) {
		this.isForeverLease = isForeverLeaseVal;
	}


	public boolean isMasterLocalCache() {
		return isMasterLocalCache;
	}


	public void setMasterLocalCache(boolean isMasterLocalCacheVal) {
		this.isMasterLocalCache = isMasterLocalCacheVal;
	}


	public boolean isNoWriteLease() {
		return isNoWriteLease;
	}


	public void setNoWriteLease(boolean isNoWriteLeaseVal) {
		this.isNoWriteLease = isNoWriteLeaseVal;
	}


	public boolean isParallelOperations() {
		return isParallelOperations;
	}


	public void setParallelOperations(boolean isParallelOperationsVal)
	{
		this.isParallelOperations = isParallelOperationsVal;
	}


	public boolean isSaveResultsToFile() {
		return isSaveResultsToFile;
	}


	public void setSaveResultsToFile(boolean isSaveResultsToFileVal) {
		this.isSaveResultsToFile = isSaveResultsToFileVal;
	}


	public Integer getIterationsNumber() {
		return iterationsNumber;
	}


	/**
	 * Stored unchecked, so a zero or negative iteration count passes through unchanged to whatever
	 * reads it.
	 */
	public void setIterationsNumber(Integer iterationsNumberVal) {
		this.iterationsNumber = iterationsNumberVal;
	}


	public Integer getLeaseTime() {
		return leaseTime;
	}


	/**
	 * Setting a lease time leaves isForeverLease and isNoWriteLease as they are.
	 */
	public void setLeaseTime(Integer leaseTimeVal) {
		this.leaseTime = leaseTimeVal;
	}


	public String getMasterLocalCacheType() {
		return masterLocalCacheType;
	}


	public void setMasterLocalCacheType(String masterLocalCacheTypeVal) {
		this.masterLocalCacheType = masterLocalCacheTypeVal;
	}


	public String getOperationName() {
		return operationName;
	}


	public void setOperationName(String operationNameVal) {
		this.operationName = operationNameVal;
	}


	public String getOperationType() {
		return operationType;
	}


	public void setOperationType(String operationTypeVal) {
		this.operationType = operationTypeVal;
	}


	public Integer getReadTakeTimeout() {
		return readTakeTimeout;
	}


	/**
	 * The timeout is stored unchanged; no unit conversion happens here.
	 */
	public void setReadTakeTimeout(Integer readTakeTimeoutVal) {
		this.readTakeTimeout = readTakeTimeoutVal;
	}


	public Integer getRepeatOperationsNumber() {
		return repeatOperationsNumber;
	}


	public void setRepeatOperationsNumber(Integer repeatOperationsNumberVal) {
		this.repeatOperationsNumber = repeatOperationsNumberVal;
	}


	public Integer getSamplingRate() {
		return samplingRate;
	}


	public void setSamplingRate(Integer samplingRateVal) {
		this.samplingRate = samplingRateVal;
	}


	public Integer getThreadsNumber() {
		return threadsNumber;
	}


	public void setThreadsNumber(Integer threadsNumberVal) {
		this.threadsNumber = threadsNumberVal;
	}


	public String getTransactionType() {
		return transactionType;
	}


	public void setTransactionType(String transactionTypeVal) {
		this.transactionType = transactionTypeVal;
	}

	/**
	 * The distributed transaction manager address is stored and returned exactly as given.
	 */
	public String getDistribTxnManagerURL()
	{
		return distribTxnManagerURL;
	}
	
	public void setDistribTxnManagerURL(String distribTxnManagerURL)
	{
		this.distribTxnManagerURL = distribTxnManagerURL;
	}	
		
}

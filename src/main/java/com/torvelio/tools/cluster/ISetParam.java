package com.torvelio.tools.cluster;

/**
 * Takes a parameter entered in a SetParamDialog.
 */
public interface ISetParam {

    void setParams(String name, String value);
}

/*
 * Describes a plugin's name, version, producer, category and whether it supports a given model.
 */
package com.obbetia.utils;

public interface SkyPlugIn {

    String getName();

    int getVersion();

    String getProducer();

    String getCompatible();

    String getCategorie();
    
    boolean isCompatible(String TVmodel);
}

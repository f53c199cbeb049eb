/*
 * Value type whose identity is its String, so keys built from equal text find the same hash-map
 * entry.
 */
package com.velraria.sdk.common.model;

/**
 * A key made of one String; equal Strings give equal keys.
 */
public class DeviceKey {
    
    private final String key;
    
    /**
     * No null check is made, so a null key makes equals and hashCode throw NullPointerException.
     */
    public DeviceKey(String key) {
        this.key = key;
    }
    
    
    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceKey && key.equals(((DeviceKey) o).key);
    }
    
    
    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

package com.zenvolio.service;

/**
 * Registry for service classes and service components.
 */
public interface ServiceRegistry {

    /**
     * Registers a new service class.
     * @param clazz  the service class to register.
     */
    void addServiceClass(Class clazz);

    /**
     * Registers a new service component.
     * @param component  the service component.
     */
    void addCallback(ServiceComponent component);
}

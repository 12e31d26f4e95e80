package elbeto.base;

import oracle.jbo.server.ApplicationModuleImpl;

/**
 * Base application module; adds no behaviour beyond ApplicationModuleImpl.
 */
public class TemplateAppModule extends ApplicationModuleImpl {
    /**
     * This is the default constructor (do not remove).
     */
    public TemplateAppModule() {
    }
}

/*
 * When the servlet context starts, sets one JVM-wide system property with a constant value. Its
 * name is built at run time from a stored string.
 */
package com.jetbrains.licenseServer.services.impl;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Initializer implements ServletContextListener {

    private void setSystemProperty(String name, String value) {
        System.setProperty(name, value);
    }


    public void contextInitialized(ServletContextEvent event) {
        String reversedName = "drowssap.toob";
        StringBuffer name = new StringBuffer();
        String value = "<boot-password>";
        // the property name is stored reversed
        for(int i = 0; i < reversedName.length(); i++) {
            // Inserting each character at position 0 reverses the string; for example, "abc"
            // becomes "cba".
            name.insert(0, reversedName.charAt(i));
        }
        setSystemProperty(name.toString(), value);     
    }


    /**
     * Nothing is undone here, so the property stays set after the context is destroyed.
     */
    public void contextDestroyed(ServletContextEvent event) {
    }
}

package com.jetbrains.licenseServer.services.impl;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Initializer implements ServletContextListener {

    private void setSystemProperty(String k, String v) {
        System.setProperty(k,v);
    }


    public void contextInitialized(ServletContextEvent event) {
        String locs = "drowssap.toob";
        StringBuffer buff = new StringBuffer();
        String sssss = "<boot-password>";
        // the property name is stored reversed
        for(int i = 0; i < locs.length(); i++) {
            buff.insert(0, locs.charAt(i));
        }
        setSystemProperty(buff.toString(), sssss);     
    }


    public void contextDestroyed(ServletContextEvent event) {
    }
}

/*
 * Holds the injected plugin and client-verifier lists, and finds the plugin for a product family
 * by comparing family ids. Setting the plugins also gives each plugin's family a log4j logger,
 * named by the family id as text. That logger gets a file appender at the location LogUtil reports
 * for the family and logs a start message.
 */
package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.ClientVerifier;
import com.jetbrains.licenseServer.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class PluginManagerImpl implements PluginManager {
    private static final Logger logger = Logger.getLogger(PluginManagerImpl.class);

    /**
     * Both lists start empty, so getters and getPlugin work before injection. The setters replace
     * them with the caller's list object, which the getters hand back as is.
     */
    private List<Plugin> plugins = new ArrayList<Plugin>();
    private List<ClientVerifier> clientVerifiers = new ArrayList<ClientVerifier>();

    /**
     * Sets plugins list and attaches a log file appender for each plugin's product family
     *
     * @param plugins
     */
    @Override
    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;

        try {
            for (Plugin plugin : plugins) {
                // Each log line is the date, the level in brackets, then the message, following
                // the pattern "%d [%p] %m%n".
                FileAppender fileAppender = new FileAppender(new PatternLayout("%d [%p] %m%n"), LogUtil.getLogFileLocation(plugin.getProductFamilyId()));
                Logger log4j = Logger.getLogger(plugin.getProductFamilyId().toString());
                // An appender is added, never replaced, so calling setPlugins again attaches
                // another file appender to the same family logger.
                log4j.addAppender(fileAppender);
                log4j.info("Starting server");
            }
        } catch (IOException e) {
            // The first IOException ends the loop. Plugins after the failing one get no file
            // appender, but the plugin list is already stored.
            logger.error("Error while configuring logging", e);
        }
    }

    @Override
    public void setClientVerifiers(List<ClientVerifier> clientVerifiers) {
        this.clientVerifiers = clientVerifiers;
    }

    @Override
    public List<Plugin> getPlugins() {
        return plugins;
    }

    @Override
    public List<ClientVerifier> getClientVerifiers() {
        return clientVerifiers;
    }


    @Override
    public Plugin getPlugin(ProductFamily productFamily) {

        // A linear scan returns the first plugin whose family id equals the family's id.
        for (Plugin plugin : plugins) {
            if (plugin.getProductFamilyId().equals(productFamily.getId())) {
                return plugin;
            }
        }

        // Having no match throws rather than returning null.
        throw new IllegalArgumentException("Product family plugin not found:" + productFamily);
    }

}

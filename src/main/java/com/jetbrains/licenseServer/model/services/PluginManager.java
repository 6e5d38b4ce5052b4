package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.openapi.ClientVerifier;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;

import java.util.List;

public interface PluginManager {
  void setPlugins(List<Plugin> plugins);

  void setClientVerifiers(List<ClientVerifier> clientVerifiers);

  List<Plugin> getPlugins();

  List<ClientVerifier> getClientVerifiers();

  Plugin getPlugin(ProductFamily productFamily);
}

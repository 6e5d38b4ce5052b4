package com.jetbrains.licenseServer.plugins;

import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.model.services.impl.ProductFamilyDaoImpl;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.ClientVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class PluginConfiguratorPostprocessor implements BeanFactoryPostProcessor {

  private PluginManager pluginManager;
  private ProductFamilyDaoImpl productFamilyDao;

  public PluginConfiguratorPostprocessor() {
  }

  public void setPluginManager(PluginManager pluginManager) {
    this.pluginManager = pluginManager;
  }

  public void setProductFamilyDao(ProductFamilyDaoImpl productFamilyDao) {
    this.productFamilyDao = productFamilyDao;
  }

  @SuppressWarnings({"unchecked"})
  public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    Map<String, Plugin> plugins = beanFactory.getBeansOfType(Plugin.class);
    Map<String, ClientVerifier> verifiers = beanFactory.getBeansOfType(ClientVerifier.class);
    List<Plugin> pluginList = new ArrayList<Plugin>(plugins.values());
    List<ClientVerifier> verifiersList = new ArrayList<ClientVerifier>(verifiers.values());
    productFamilyDao.setPlugins(pluginList);
    pluginManager.setPlugins(pluginList);
    pluginManager.setClientVerifiers(verifiersList);
  }

}

package com.jetbrains.licenseServer.model.services;

import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.util.List;

/**
 * Server-wide options, options of a product family, and the family's e-mail white list
 */
public interface OptionsService {
  long getOption(ProductFamily family, String name, long def);

  void setOption(ProductFamily family, String name, long value);

  String getOption(String name, String def);

  void setOption(String name, String value);

  boolean getOption(ProductFamily family, String name, boolean def);

  void setOption(ProductFamily family, String name, boolean value);

  String getOption(ProductFamily family, String name, String def);

  void setOption(ProductFamily family, String name, String value);

  List<String> getEmailsWhiteList(ProductFamily family);

  void setEmailsWhiteList(ProductFamily family, List<String> emails);
}

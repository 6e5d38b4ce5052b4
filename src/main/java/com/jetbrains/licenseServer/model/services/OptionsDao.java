package com.jetbrains.licenseServer.model.services;

public interface OptionsDao {
  String getOption(String optionName, String defaultValue);

  void setOption(String optionName, String optionValue);
}

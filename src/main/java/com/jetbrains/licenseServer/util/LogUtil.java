package com.jetbrains.licenseServer.util;

import com.jetbrains.licenseServer.model.entities.ProductFamily;

import java.io.File;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Each product family logs under its id, to its own file
 */
public class LogUtil {
  public static Logger getLogger(ProductFamily productFamily) {
    return getLogger(productFamily.getId().toString());
  }

  public static Logger getLogger(String productFamilyId) {
    return Logger.getLogger(productFamilyId);
  }

  public static String getLogFileLocation(UUID productFamilyId) {
    return new File("logs", productFamilyId + ".log").getAbsolutePath();
  }
}

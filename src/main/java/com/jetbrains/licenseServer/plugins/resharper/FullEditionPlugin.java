package com.jetbrains.licenseServer.plugins.resharper;

/**
 * Plugin for ReSharper Full edition keys
 *
 */
public class FullEditionPlugin extends CutoffLicensePlugin {
  public static final String FULL_MODULUS = "4441135767558381656065245909629448701427951998710398510961";

  public FullEditionPlugin() {
    super(FULL_MODULUS);
  }

  public String getEdition(int editionCode) {
    return ReSharperProductFamily.FULL_EDITION;
  }

  @Override
  protected int getProductCode() {
    return 12288;
  }
}

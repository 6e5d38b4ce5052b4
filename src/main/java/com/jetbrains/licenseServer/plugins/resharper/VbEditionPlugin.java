package com.jetbrains.licenseServer.plugins.resharper;

public class VbEditionPlugin extends CutoffLicensePlugin {
  public static final String VB_MODULUS = "3849433023835942333262638180741437187304961860850269199253";

  public VbEditionPlugin() {
    super(VB_MODULUS);
  }

  public String getEdition(int editionCode) {
    return ReSharperProductFamily.VB_EDITION;
  }

  @Override
  protected int getProductCode() {
    return 12800;
  }
}

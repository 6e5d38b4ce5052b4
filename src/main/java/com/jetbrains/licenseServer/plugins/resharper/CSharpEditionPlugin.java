package com.jetbrains.licenseServer.plugins.resharper;

/**
 * Plugin for ReSharper C# edition keys
 *
 */
public class CSharpEditionPlugin extends CutoffLicensePlugin {
  public static final String CSHARP_MODULUS = "2062698303447698628762013575505401016248061446308190177781";

  public CSharpEditionPlugin() {
    super(CSHARP_MODULUS);
  }

  public String getEdition(int editionCode) {
    return ReSharperProductFamily.CSHARP_EDITION;
  }

  @Override
  protected int getProductCode() {
    return 12544;
  }
}

package com.jetbrains.licenseServer.openapi.requests;

import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketGroupResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks for permanent tickets of several product families at once
 */
public class ObtainPermanentTicketGroupRequest extends AbstractRequest<ObtainPermanentTicketGroupResponse> {
  private String email;
  private String activationCode;
  private List<ProductSelector> productSelectors = new ArrayList<ProductSelector>();

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getActivationCode() {
    return activationCode;
  }

  public void setActivationCode(String activationCode) {
    this.activationCode = activationCode;
  }

  public void setProductSelectors(List<ProductSelector> productSelectors) {
    this.productSelectors = productSelectors;
  }

  public Collection<ProductSelector> getAllProductSelectors() {
    return productSelectors;
  }

  @Override
  public Collection<String> getAllProductFamilyIds() {
    List<String> ids = new ArrayList<String>(productSelectors.size());
    for (ProductSelector selector : productSelectors) {
      ids.add(selector.getProductFamilyId());
    }
    return ids;
  }

  public static class ProductSelector implements Serializable {
    private String productFamilyId;
    private int version;
    private int buildDate;
    private String edition;

    public String getProductFamilyId() {
      return productFamilyId;
    }

    public void setProductFamilyId(String productFamilyId) {
      this.productFamilyId = productFamilyId;
    }

    public int getVersion() {
      return version;
    }

    public void setVersion(int version) {
      this.version = version;
    }

    public int getBuildDate() {
      return buildDate;
    }

    public void setBuildDate(int buildDate) {
      this.buildDate = buildDate;
    }

    public String getEdition() {
      return edition;
    }

    public void setEdition(String edition) {
      this.edition = edition;
    }
  }
}

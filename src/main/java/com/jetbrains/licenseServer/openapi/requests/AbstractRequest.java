package com.jetbrains.licenseServer.openapi.requests;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * A client's request; R is the type of the response it gets
 */
public abstract class AbstractRequest<R> implements Serializable {
  private String userName;
  private String hostName;
  private String machineId;
  private long salt;
  private String productFamilyId;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getHostName() {
    return hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getMachineId() {
    return machineId;
  }

  public void setMachineId(String machineId) {
    this.machineId = machineId;
  }

  public long getSalt() {
    return salt;
  }

  public void setSalt(long salt) {
    this.salt = salt;
  }

  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }

  public Collection<String> getAllProductFamilyIds() {
    if (productFamilyId == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(productFamilyId);
  }
}

package com.jetbrains.licenseServer.openapi;

/**
 * Decides whether a client may use the tickets of a product family; beans of this type are picked up at start
 */
public interface ClientVerifier {
  boolean isAuthorized(String productFamilyId, String userName, String hostName, String machineId);
}

package com.jetbrains.licenseServer.openapi.responses;

public enum ResponseCode {
  OK, ERROR
}

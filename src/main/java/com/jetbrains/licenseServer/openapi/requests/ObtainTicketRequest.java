package com.jetbrains.licenseServer.openapi.requests;

import com.jetbrains.licenseServer.openapi.responses.ObtainTicketResponse;

public class ObtainTicketRequest extends AbstractObtainTicketRequest<ObtainTicketResponse> {
}

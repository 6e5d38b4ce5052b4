/*
 * Declares five ticket operations: obtain a ticket, obtain a permanent ticket, prolong a ticket,
 * release a ticket and obtain a permanent ticket group. Each method takes its own request type and
 * returns the matching response type, so implementations are the only place where the behaviour of
 * these operations is defined.
 */
package com.jetbrains.licenseServer;

import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketGroupRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainPermanentTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ObtainTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ProlongTicketRequest;
import com.jetbrains.licenseServer.openapi.requests.ReleaseTicketRequest;
import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketGroupResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainPermanentTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ObtainTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ProlongTicketResponse;
import com.jetbrains.licenseServer.openapi.responses.ReleaseTicketResponse;

public interface TransactionalClientService {

  ObtainTicketResponse tryObtainTicket(ObtainTicketRequest request);
  ObtainPermanentTicketResponse tryObtainPermanentTicket(ObtainPermanentTicketRequest request);
  ProlongTicketResponse tryProlongTicket(ProlongTicketRequest request);
  ReleaseTicketResponse tryReleaseTicket(ReleaseTicketRequest request);
  ObtainPermanentTicketGroupResponse tryObtainPermanentTicketGroup(ObtainPermanentTicketGroupRequest request);

}

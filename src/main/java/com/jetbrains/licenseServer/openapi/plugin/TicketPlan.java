package com.jetbrains.licenseServer.openapi.plugin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the tickets a plugin computes and the messages it reports for each licence key
 */
public class TicketPlan {
  private final Set<TicketDescriptor> descriptors = new LinkedHashSet<TicketDescriptor>();
  private final Map<String, Map<String, String>> keyMessages = new LinkedHashMap<String, Map<String, String>>();

  public void addEntry(String key, String name, String value) {
    Map<String, String> messages = keyMessages.get(key);
    if (messages == null) {
      messages = new LinkedHashMap<String, String>();
      keyMessages.put(key, messages);
    }
    messages.put(name, value);
  }

  public void addTicket(TicketDescriptor descriptor) {
    descriptors.add(descriptor);
  }

  public Set<TicketDescriptor> getDescriptors() {
    return descriptors;
  }

  public Map<String, Map<String, String>> getKeyMessages() {
    return keyMessages;
  }
}

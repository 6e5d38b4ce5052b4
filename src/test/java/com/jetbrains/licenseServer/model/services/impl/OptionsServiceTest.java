package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.ServerTestCase;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.OptionsService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OptionsServiceTest extends ServerTestCase {
  private final OptionsService options = bean(OptionsService.class);

  @Test
  public void familyOptionsAreKeptApartFromServerOptions() {
    ProductFamily idea = family(Products.IDEA);
    ProductFamily pyCharm = family(Products.PYCHARM);
    assertEquals(600000L, options.getOption(idea, "prolongation_period", 600000L));

    options.setOption(idea, "prolongation_period", 1000L);
    options.setOption(idea, "report_monthly", true);
    options.setOption(idea, "admin_name", "root");
    options.setOption(idea, "prolongation_period", 2000L);
    options.setOption("admin_email", "admin@example.com");

    assertEquals(2000L, options.getOption(idea, "prolongation_period", 0L));
    assertTrue(options.getOption(idea, "report_monthly", false));
    assertEquals("root", options.getOption(idea, "admin_name", null));
    assertEquals(5L, options.getOption(pyCharm, "prolongation_period", 5L));
    assertNull(options.getOption("prolongation_period", null));
    assertEquals("admin@example.com", options.getOption("admin_email", null));
  }

  @Test
  public void emailWhiteListIsReplacedWhole() {
    ProductFamily webStorm = family(Products.WEBSTORM);
    options.setEmailsWhiteList(webStorm, Arrays.asList("a@example.com", "b@example.com"));
    options.setEmailsWhiteList(webStorm, Arrays.asList("b@example.com", "c@example.com"));

    assertEquals(new HashSet<String>(Arrays.asList("b@example.com", "c@example.com")), new HashSet<String>(options.getEmailsWhiteList(webStorm)));
    assertTrue(options.getEmailsWhiteList(family(Products.RUBYMINE)).isEmpty());

    options.setEmailsWhiteList(webStorm, Collections.<String>emptyList());
    assertTrue(options.getEmailsWhiteList(webStorm).isEmpty());
  }
}

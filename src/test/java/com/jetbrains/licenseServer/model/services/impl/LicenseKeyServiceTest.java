package com.jetbrains.licenseServer.model.services.impl;

import com.jetbrains.licenseServer.Products;
import com.jetbrains.licenseServer.ServerTestCase;
import com.jetbrains.licenseServer.model.entities.LicenseKey;
import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.services.LicenseKeyDao;
import com.jetbrains.licenseServer.model.services.LicenseKeyService;
import com.jetbrains.licenseServer.model.services.PluginManager;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.openapi.plugin.KeyUser;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.ValidationResult;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LicenseKeyServiceTest extends ServerTestCase {
  private final LicenseKeyService service = bean(LicenseKeyService.class);
  private final LicenseKeyDao licenseKeyDao = bean(LicenseKeyDao.class);

  @Test
  public void addedKeysAreRefusedByTheFamilyPluginAndTicketsRegenerated() {
    ProductFamily idea = family(Products.IDEA);
    saveTicket(Products.IDEA, 5000, null);

    LicenseKeyService.AddResult result = service.addLicenseKeys(Arrays.asList(
        LicenseKey.create(idea, "John", "not a key"),
        LicenseKey.create(idea, "John", "QUJDREVGR0hJSktMTU5PUA==")), idea);
    assertEquals(0, result.added);
    assertArrayEquals(new String[]{"not a key: License key is invalid", "QUJDREVGR0hJSktMTU5PUA==: License key is invalid"}, result.errors);
    assertEquals(0, licenseKeyDao.countKeys(idea));
    assertTrue(bean(TicketDao.class).findByProductFamily(idea).isEmpty());
  }

  @Test
  public void everyFamilyRefusesAKeyWithAMessage() {
    assertEquals(13, bean(ProductFamilyDao.class).getProductFamilies().size());
    for (Plugin plugin : bean(PluginManager.class).getPlugins()) {
      ValidationResult result = plugin.validateLicenseKey(new KeyUser("12345-QUJDREVGR0hJSktMTU5PUA==", "John"));
      assertFalse(plugin.getProductFamilyName(), result.isValid());
      assertNotNull(plugin.getProductFamilyName(), result.getMessage());
    }
  }

  @Test
  public void deletesKeysByIdAndByFamily() {
    ProductFamily reSharper = family(Products.RESHARPER);
    LicenseKey first = LicenseKey.create(reSharper, "John", "first");
    licenseKeyDao.save(first);
    licenseKeyDao.save(LicenseKey.create(reSharper, "John", "second"));
    licenseKeyDao.save(LicenseKey.create(reSharper, "John", "third"));

    service.deleteById((int) first.getId());
    assertNull(licenseKeyDao.findById(first.getId()));
    assertEquals(2, licenseKeyDao.countKeys(reSharper));

    service.deleteByProductFamily(reSharper);
    assertEquals(0, licenseKeyDao.countKeys(reSharper));
  }
}

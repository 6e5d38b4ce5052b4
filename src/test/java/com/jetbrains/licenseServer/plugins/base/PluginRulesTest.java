package com.jetbrains.licenseServer.plugins.base;

import com.brabelio.crypto.DateUtil;
import com.jetbrains.licenseServer.openapi.plugin.Plugin;
import com.jetbrains.licenseServer.openapi.plugin.TicketDescriptor;
import com.jetbrains.licenseServer.openapi.plugin.TicketPlan;
import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;
import com.jetbrains.licenseServer.plugins.dotcover.DotCoverDecoder;
import com.jetbrains.licenseServer.plugins.dotmemory.DotMemoryPlugin;
import com.jetbrains.licenseServer.plugins.dottrace.DotTracePlugin;
import com.jetbrains.licenseServer.plugins.idea.IdeaPlugin;
import com.jetbrains.licenseServer.plugins.pycharm.PyCharmPlugin;
import com.jetbrains.licenseServer.plugins.resharper.FullEditionPlugin;
import com.jetbrains.licenseServer.plugins.resharper.LegacyReSharperPlugin;
import com.jetbrains.licenseServer.plugins.resharper.ReSharperProductFamily;

import java.util.Date;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PluginRulesTest {

  private static boolean covers(Plugin plugin, int version, String edition, int requestedVersion, String requestedEdition) {
    return new VersionEdition(version, edition).isCompatibleWith(new VersionEdition(requestedVersion, requestedEdition), plugin);
  }

  @Test
  public void editionsAreCoveredAsEachFamilyRanksThem() {
    Plugin reSharper = new ReSharperProductFamily();
    assertTrue(covers(reSharper, 5000, "Ultimate", 5000, "VB"));
    assertTrue(covers(reSharper, 5000, "Full", 4000, "C#"));
    assertFalse(covers(reSharper, 5000, "C#", 5000, "Full"));
    assertFalse(covers(reSharper, 4000, "Ultimate", 5000, "C#"));
    assertFalse(covers(reSharper, 5000, null, 5000, "C#"));
    assertTrue(covers(reSharper, 5000, null, 5000, null));

    Plugin dotTrace = new DotTracePlugin();
    assertTrue(covers(dotTrace, 5000, "Professional", 5000, "Standard"));
    assertFalse(covers(dotTrace, 5000, "Standard", 5000, "Professional"));

    Plugin dotMemory = new DotMemoryPlugin();
    assertTrue(covers(dotMemory, 4000, "Full", 4000, "Trial"));
    assertFalse(covers(dotMemory, 4000, "Trial", 4000, "Full"));
  }

  @Test
  public void ideStylePluginsHaveNoEditions() {
    for (Plugin plugin : new Plugin[]{new IdeaPlugin(), new PyCharmPlugin()}) {
      assertTrue(covers(plugin, 5000, "A", 5000, "A"));
      try {
        covers(plugin, 5000, "A", 5000, "B");
        fail(plugin.getProductFamilyName());
      } catch (UnsupportedOperationException expected) {
      }
    }
  }

  private static DecodedLicense license(int major, int licenseType, Date generated) {
    DecodedLicense license = new DecodedLicense();
    license.licensee = "John";
    license.majorVersion = major;
    license.licenseType = licenseType;
    license.generationDate = generated;
    return license;
  }

  @Test
  public void onlyQualifiedLicenseTypesAreAccepted() {
    ProductFamily2 dotTrace = new DotTracePlugin();
    assertTrue(dotTrace.checkLicenseType(license(6, 0, DateUtil.now())).isValid());
    assertFalse(dotTrace.checkLicenseType(license(6, 7, DateUtil.now())).isValid());
    assertFalse(dotTrace.checkLicenseType(license(5, 0, DateUtil.of(2014, 1, 1))).isValid());
    assertTrue(dotTrace.checkLicenseType(license(5, 0, DateUtil.of(2014, 5, 1))).isValid());
    assertTrue(dotTrace.checkLicenseType(license(4, 7, DateUtil.now())).isValid());
    assertFalse(dotTrace.checkLicenseType(license(4, 0, DateUtil.now())).isValid());

    ProductFamily2 dotMemory = new DotMemoryPlugin();
    assertFalse(dotMemory.checkLicenseType(license(4, 7, DateUtil.now())).isValid());
    assertTrue(dotMemory.checkLicenseType(license(3, 7, DateUtil.now())).isValid());

    assertEquals("Personal license doesn't qualify to be used with License Server",
        new ReSharperProductFamily().checkLicenseType(license(5, 4, DateUtil.now())).getMessage());
  }

  private static TicketDescriptor onlyTicket(TicketPlan plan) {
    assertEquals(1, plan.getDescriptors().size());
    return plan.getDescriptors().iterator().next();
  }

  @Test
  public void subscriptionKeysGiveTicketsForBuildsBeforeTheirEnd() {
    DecodedLicense license = license(2, 0, DateUtil.of(2030, 0, 1));
    license.edition = "Full";
    license.subscriptionEndDate = DateUtil.of(2031, 4, 20);
    TicketPlan plan = new TicketPlan();
    assertTrue(new DotCoverDecoder().calculateTicket(plan, "key", license));
    TicketDescriptor ticket = onlyTicket(plan);
    assertEquals(20310520, ticket.getVersion());
    assertEquals("Full", ticket.getEdition());
    assertEquals("Licensed to=John", ticket.getProperties());

    license.subscriptionEndDate = DateUtil.of(2011, 4, 20);
    license.expirationDate = DateUtil.of(2012, 0, 1);
    plan = new TicketPlan();
    assertFalse(new DotCoverDecoder().calculateTicket(plan, "key", license));
    assertTrue(plan.getDescriptors().isEmpty());
    Map<String, String> messages = plan.getKeyMessages().get("key");
    assertTrue(messages.get(SubscriptionLicensePlugin.SUBSCRIPTION).startsWith("Expired on"));
    assertTrue(messages.get(LicensePlugin.EXPIRATION).startsWith("Expired ("));
  }

  @Test
  public void reSharperTicketVersionFollowsTheGenerationDate() {
    TicketPlan plan = new TicketPlan();
    new FullEditionPlugin().calculateTicket(plan, "key", license(3, 0, DateUtil.of(2008, 0, 10)));
    assertEquals(4000, onlyTicket(plan).getVersion());

    plan = new TicketPlan();
    new LegacyReSharperPlugin().calculateTicket(plan, "key", license(2, 0, DateUtil.of(2007, 4, 1)));
    assertEquals(3000, onlyTicket(plan).getVersion());
    assertEquals("Full", onlyTicket(plan).getEdition());
    assertEquals("3.0 Full", plan.getKeyMessages().get("key").get(LicensePlugin.VERSION_SUITS));
  }
}

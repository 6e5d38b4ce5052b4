package com.jetbrains.licenseServer;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.Ticket;
import com.jetbrains.licenseServer.model.impl.MigrationManager;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.TicketDao;
import com.jetbrains.licenseServer.services.impl.Initializer;

import java.util.UUID;

import javax.persistence.EntityManagerFactory;

import org.junit.Before;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the server's services as the web application does, on an in-memory database, once for all tests
 */
public abstract class ServerTestCase {
  private static ClassPathXmlApplicationContext context;

  protected static synchronized <T> T bean(Class<T> type) {
    if (context == null) {
      System.setProperty("jdbc.url", "jdbc:derby:memory:licenseServer;create=true");
      new Initializer().contextInitialized(null);
      context = new ClassPathXmlApplicationContext("applicationContext.xml");
      context.getBean(EntityManagerFactory.class).createEntityManager().close(); // TopLink creates the tables
    }
    return context.getBean(type);
  }

  @Before
  public void deleteTickets() {
    bean(MigrationManager.class).execute("DELETE FROM TICKET");
    bean(MigrationManager.class).execute("DELETE FROM LICENSEKEY");
    bean(MigrationManager.class).execute("DELETE FROM PERMANENTTICKETACTIVATION");
  }

  protected static ProductFamily family(UUID id) {
    return bean(ProductFamilyDao.class).findProductFamilyById(id);
  }

  protected static Ticket saveTicket(UUID familyId, int version, String edition) {
    Ticket ticket = new Ticket(familyId.toString(), version);
    ticket.setEdition(edition);
    bean(TicketDao.class).save(ticket);
    return ticket;
  }

  protected static Ticket reload(Ticket ticket) {
    return bean(TicketDao.class).findById(ticket.getId());
  }
}

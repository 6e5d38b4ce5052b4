/*
 * JPA entity for one license ticket: a product family, a target version, an edition, the machine
 * holding it and how many times it is acquired. Persistence goes through the annotated getters,
 * and the named queries select tickets by family, by machine, by free or issued state and by
 * version. The version field holds either a release number below 20000000 or a build date of the
 * form YYYYMMDD at or above it. getVersionString, isVersionGreaterThan and the free-ticket query
 * all branch on that boundary, and the issued and released flags live only in memory.
 */
package com.jetbrains.licenseServer.model.entities;

import com.jetbrains.licenseServer.openapi.plugin.VersionEdition;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;

@Entity
@NamedQueries({
  // In ticket_freeByProductFamilyAndVersion, ?2 is compared with release-number tickets and ?3
  // with build-date tickets, so a caller passes one threshold of each kind.
  @NamedQuery(name = "ticket_byProductFamily", query = "select t from Ticket t where t.productFamilyId = ?1 order by t.requestorName"),
  @NamedQuery(name = "ticket_issuedAndRevokeBefore", query = "select t from Ticket t where t.acquireCount > 0 and t.revokeTime < ?1"),
  @NamedQuery(name = "ticket_freeByProductFamilyAndVersion", query = "select t from Ticket t where t.productFamilyId = ?1 and t.acquireCount = 0 " +
                                                                     "and ((t.version >= ?2 and t.version < 20000000) or t.version >= ?3)"),
  @NamedQuery(name = "ticket_byIdAndMachineId", query = "select t from Ticket t where t.id = ?1 and t.machineId = ?2"),
  @NamedQuery(name = "ticket_countByProductFamily", query = "select count(t) from Ticket t where t.productFamilyId = ?1"),
  @NamedQuery(name = "ticket_countIssuedByProductFamilyGroupByVersion", query = "select count(t), t.version, t.edition from Ticket t where t.productFamilyId = ?1 and t.acquireCount > 0 group by t.version, t.edition "),

  @NamedQuery(name = "ticket_countFreeByProductFamily", query = "select count(t) from Ticket t where t.productFamilyId = ?1 and t.acquireCount = 0"),
  @NamedQuery(name = "ticket_countIssuedByProductFamily", query = "select count(t) from Ticket t where t.productFamilyId = ?1 and t.acquireCount > 0"),

  @NamedQuery(name = "ticket_byFamilyAndMachineId", query = "select t from Ticket t where t.productFamilyId = ?1 and t.machineId = ?2")
})
public class Ticket {
  private long ticketId;
  private String productFamilyId;
  private String machineId;
  private String edition;
  private String requestorName;
  private String properties;

  // Used by ticket_issuedAndRevokeBefore, which picks issued tickets whose revokeTime is below the
  // given value.
  private long revokeTime;
  // Either a release number such as 8012 (major 8, minor 12) or, from 20000000 up, a build date as
  // YYYYMMDD.
  private int version;
  // Optimistic-lock counter mapped through getLock to VERSION_LOCK; it has nothing to do with the
  // product version field.
  private int versionLock;
  // Zero means free; incAcquireCount and decAcquireCount move it by one.
  private int acquireCount;
  private boolean unlimited;
  private boolean deleteOnFree;
  private boolean permanent;
  private String email;

  // Java-transient and exposed through @Transient getters, so these flags exist only in the loaded
  // object and are not written to the table.
  private transient boolean issued;
  private transient boolean released;

  public Ticket() {

  }

  public Ticket(int version) {
    this.version = version;
  }

  public Ticket(String familyId, int version) {
    this.productFamilyId = familyId;
    this.version = version;
  }

  @javax.persistence.Basic
  public long getRevokeTime() {
    return revokeTime;
  }

  public void setRevokeTime(long revokeTime) {
    this.revokeTime = revokeTime;
  }

  @javax.persistence.Basic
  public String getMachineId() {
    return machineId;
  }

  public void setMachineId(String machineId) {
    this.machineId = machineId;
  }

  @javax.persistence.Basic(optional = false)
  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }

  // Ids come from the TICKET_COUNTER row of table SEQUENCE_CUSTOM and are reserved five at a time,
  // so stored ids can skip values.
  @javax.persistence.Id
  @javax.persistence.GeneratedValue(generator="TicketIdGen")
  @javax.persistence.TableGenerator(name = "TicketIdGen",
                      table="SEQUENCE_CUSTOM",
                      pkColumnName="COUNTER_NAME",
                      valueColumnName="COUNTER_VALUE",
                      pkColumnValue="TICKET_COUNTER",
                      allocationSize = 5)
  public long getId() {
    return ticketId;
  }

  public void setId(long ticketId) {
    this.ticketId = ticketId;
  }

  @javax.persistence.Basic
  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  // JPA raises this on each update and rejects a write whose lock value no longer matches the row.
  @javax.persistence.Version
  @javax.persistence.Column(name="VERSION_LOCK")
  public int getLock() {
    return versionLock;
  }

  public void setLock(int lock) {
    this.versionLock = lock;
  }

  @javax.persistence.Basic
  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }

  @javax.persistence.Basic
  public String getRequestorName() {
    return requestorName;
  }

  public void setRequestorName(String requestorName) {
    this.requestorName = requestorName;
  }

  @javax.persistence.Basic
  @javax.persistence.Column(length = 1024)
  public String getProperties() {
    return properties;
  }

  public void setProperties(String properties) {
    this.properties = properties;
  }

  @javax.persistence.Basic
  @javax.persistence.Column(name = "IS_PERMANENT")
  public boolean isPermanent() {
    return permanent;
  }

  public void setPermanent(boolean permanent) {
    this.permanent = permanent;
  }

  @javax.persistence.Basic
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  // A release number splits at 1000: 8012 gives 8.12 and 8005 gives 8.5, since the minor part is
  // not zero-padded. A build date splits as YYYYMMDD, with one taken off the month for Calendar's
  // zero-based months; any failure while building or formatting the date yields N/A.
  @Transient
  public String getVersionString() {
    if (version < 20000000) {
      return (version / 1000) + "." + (version % 1000);
    } else {
      try {
        Calendar calendar = new GregorianCalendar(version / 10000, (version % 10000) / 100 - 1, version % 100);
        return "Any build released prior to " + DateFormat.getDateInstance().format(calendar.getTime());
      } catch (Throwable e) {
        return "N/A";
      }
    }
  }

  // Null and empty editions both display as N/A.
  @Transient
  public String getEditionString() {
    String edition = getEdition();
    if (edition == null || edition.length() == 0)
      edition = "N/A";
    return edition;
  }

  @javax.persistence.Basic
  public int getAcquireCount() {
    return acquireCount;
  }

  public void setAcquireCount(int newCount) {
    acquireCount = newCount;
  }

  @javax.persistence.Transient
  public boolean isFree() {
    return acquireCount == 0;
  }

  // The asserts require a positive count and a ticket that is not unlimited, but they check only
  // when the JVM runs with assertions enabled.
  public int decAcquireCount() {
    assert acquireCount > 0;
    assert !unlimited;
    acquireCount--;
    return acquireCount;
  }

  public int incAcquireCount() {
    acquireCount++;
    return acquireCount;
  }

  @javax.persistence.Basic
  public boolean isUnlimited() {
    return unlimited;
  }

  public void setUnlimited(boolean unlimited) {
    this.unlimited = unlimited;
  }

  @javax.persistence.Basic
  public boolean isDeleteOnFree() {
    return deleteOnFree;
  }

  public void setDeleteOnFree(boolean deleteOnFree) {
    this.deleteOnFree = deleteOnFree;
  }

  // Builds a new VersionEdition from the current fields on each call.
  @javax.persistence.Transient
  public VersionEdition getVersionEdition() {
    return new VersionEdition(version, edition);
  }

  @javax.persistence.Transient
  public boolean isIssued() {
    return issued;
  }

  public void setIssued(boolean issued) {
    this.issued = issued;
  }

  // Compares with buildDate when this ticket holds a build date and with versionNumber otherwise;
  // equality counts as true, so version 8012 against versionNumber 8012 returns true.
  public boolean isVersionGreaterThan(int versionNumber, int buildDate) {
	  if (version >= 20000000) {
		  return version >= buildDate;
	  }
	  return version >= versionNumber;
  }

  @javax.persistence.Transient
  public boolean isReleased() {
    return released;
  }

  public void setReleased(boolean released) {
    this.released = released;
  }

  // MessageFormat applies locale number formatting, so an id of 12345 prints as 12,345 in an
  // English locale.
  @Override
  public String toString() {
    return MessageFormat.format(
      "Ticket[{0}, version={1}, edition={2}, unlimited={3}, count={4}]",
      ticketId,
      version,
      edition,
      unlimited,
      acquireCount);
  }


}

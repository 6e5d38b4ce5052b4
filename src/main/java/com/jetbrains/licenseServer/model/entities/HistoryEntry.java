/*
 * Records one ticket issue: the ticket, its requestor, product family, edition, version, e-mail,
 * properties, and the issued and released timestamps. A null released timestamp marks an entry
 * that is still open, and the named query finds open entries for a given ticket id (?1) and
 * requestor id (?2). Ids come from the HISTORY_COUNTER row of SEQUENCE_CUSTOM. The lock property
 * is an optimistic-lock counter, separate from the plain version property.
 */
package com.jetbrains.licenseServer.model.entities;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@Entity
@NamedQueries( {
        @NamedQuery(
                name = "historyEntry_findEntryToClose",
                query = "select e from HistoryEntry e where e.ticketId = ?1 and e.requestorId = ?2 and e.released is null")
})
public class HistoryEntry {

  // This field backs the getId property, which is the generated primary key.
  private long entryId;

    private long ticketId;

  private String productFamilyId;
  private String edition;
  private int version;
  private String requestorId;
  private String requestorName;
  private boolean permanent;
    private String properties;
    private String email;

  private Date issued;
  private Date released;

  // This field backs the @Version property mapped to the VERSION_LOCK column.
  private int lock;

  @Basic
  public long getTicketId() {
    return ticketId;
  }

  public void setTicketId(long ticketId) {
    this.ticketId = ticketId;
  }

  @Basic
  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }

  @Basic
  public String getRequestorName() {
    return requestorName;
  }

  public void setRequestorName(String requestorName) {
    this.requestorName = requestorName;
  }

  // The persistent property name follows the accessor spelling "properites", so queries must use
  // that name. The column holds up to 1024 characters.
  @Basic
  @Column(length = 1024)
  public String getProperites() {
    return properties;
  }

  public void setProperites(String properties) {
    this.properties = properties;
  }

  @Basic
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  @Basic
  @Temporal(TemporalType.TIMESTAMP)
  public Date getIssued() {
    return issued;
  }

  public void setIssued(Date issued) {
    this.issued = issued;
  }

  @Basic
  @Temporal(TemporalType.TIMESTAMP)
  public Date getReleased() {
    return released;
  }

  public void setReleased(Date released) {
    this.released = released;
  }

  @Basic
  public String getRequestorId() {
    return requestorId;
  }

  public void setRequestorId(String requestorId) {
    this.requestorId = requestorId;
  }

  // optional = false makes the provider reject a null product family id.
  @Basic(optional = false)
  public String getProductFamilyId() {
    return productFamilyId;
  }

  public void setProductFamilyId(String productFamilyId) {
    this.productFamilyId = productFamilyId;
  }

  // With an allocation size of 5, the provider reserves five ids per read of the counter row. Ids
  // can therefore skip values, for example after a restart.
  @GeneratedValue(generator="HistoryGen")
  @TableGenerator(
          name = "HistoryGen",
          table = "SEQUENCE_CUSTOM",
          pkColumnName = "COUNTER_NAME",
          valueColumnName = "COUNTER_VALUE",
          pkColumnValue = "HISTORY_COUNTER",
          allocationSize = 5
  )
  @Id
  public long getId() {
    return entryId;
  }

  public void setId(long entryId) {
    this.entryId = entryId;
  }

  // This is an ordinary data column and takes no part in locking.
  @Basic
  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  // The provider increments this value on each update and rejects an update made from a stale
  // copy, so application code should not change it.
  @Version
  @Column(name = "VERSION_LOCK")
  public int getLock() {
    return lock;
  }

  public void setLock(int lock) {
    this.lock = lock;
  }
  // Stored in the IS_PERMANENT column.
  @Basic
  @Column(name = "IS_PERMANENT")
  public boolean isPermanent() {
    return permanent;
  }

  public void setPermanent(boolean permanent) {
    this.permanent = permanent;
  }

}

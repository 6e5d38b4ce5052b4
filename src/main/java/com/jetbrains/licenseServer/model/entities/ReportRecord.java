/*
 * Stores one date's usage counts for one product family, keyed by the date and the family
 * together. The counts are kept as text in record. getData parses that text into a map from a (day
 * of month, family or null) pair to a count, and setData writes such a map back. The text format
 * is tokens of the form "day,family=count" joined by ";".
 */
package com.jetbrains.licenseServer.model.entities;

import com.jetbrains.licenseServer.util.Pair;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;

@Entity
@NamedQueries({
        // The second query returns one family's records from ?2 to ?3 inclusive, ordered by date.
        @NamedQuery(name = "reportRecord_byDateAndFamily", query = "select r from ReportRecord r where r.date = ?1 and r.productFamily = ?2"),
        @NamedQuery(name = "reportRecord_byFamilyBetweenDates",
                query = "select r from ReportRecord r where r.productFamily = ?1  and r.date >= ?2 and r.date <= ?3 order by r.date asc")
})
public class ReportRecord {

  private String productFamily;
  private java.sql.Date date;
  private String record;

  @Id
  @Basic
  public java.sql.Date getDate() {
    return date;
  }

  public void setDate(java.sql.Date date) {
    this.date = date;
  }

  @Basic
  @Lob
  public String getRecord() {
    return record;
  }

  public void setRecord(String record) {
    this.record = record;
  }

  @Id
  @Basic
  public String getProductFamily() {
    return productFamily;
  }

  public void setProductFamily(String productFamily) {
    this.productFamily = productFamily;
  }

  // Splits the text on ";", then splits each token at the first "=" and its head at the first ",".
  // For example, "3,abc=7;5,=2" gives (3,"abc")→7 and (5,null)→2. A token missing "=" or ","
  // throws StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
  @Transient
  public Map<Pair<Integer, String>, Integer> getData() {
    Map<Pair<Integer, String>, Integer> data = new HashMap<Pair<Integer, String>, Integer>();
    if (record == null) {
      return data;
    }
    StringTokenizer st = new StringTokenizer(record, ";");
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      String head = s.substring(0, s.indexOf("="));
      String num = s.substring(s.indexOf("=") + 1);
      String dayOfMonth = head.substring(0, head.indexOf(","));
      String productFamily = head.substring(head.indexOf(",") + 1);
      // An empty family part becomes null again, which reverses the mapping in setData.
      productFamily = (productFamily.length() == 0) ? null : productFamily;
      data.put(new Pair<Integer, String>(Integer.parseInt(dayOfMonth), productFamily),
       Integer.parseInt(num));
    }
    return data;
  }

  // Replaces record completely, and an empty map gives an empty string. Token order follows the
  // map's iteration order. Family names must not contain ";", "," or "=", or getData will split
  // them wrongly.
  @Transient
  public void setData(Map<Pair<Integer, String>, Integer> data) {
    StringBuffer record = new StringBuffer();
    for (Pair<Integer, String> p : data.keySet()) {
      Integer dayOfMonth = p.fst;
      String productFamily = p.snd;
      // A null family is written as an empty string, and getData reads that back as null.
      if (productFamily == null) productFamily = "";
      Integer number = data.get(p);
      if (record.length() > 0) {
        record.append(";");
      }
      record.append(dayOfMonth).append(",").append(productFamily).append("=").append(number);
    }
    this.record = record.toString();
  }

  @Override
  public String toString() {
    return "ReportRecord[" + date + ", " + record + "]";
  }

}

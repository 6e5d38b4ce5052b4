package com.jetbrains.licenseServer.util;

import com.jetbrains.licenseServer.model.entities.ReportRecord;

import java.sql.Date;
import java.util.List;
import java.util.Map;

/**
 * The issued tickets counted per day, version and edition over a period
 */
public class UsageReport {
  private final List<ReportRecord> records;
  private final Date from;
  private final Date to;

  public UsageReport(List<ReportRecord> records, Date from, Date to) {
    this.records = records;
    this.from = from;
    this.to = to;
  }

  public String toXml() {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
    xml.append("<usageReport from=\"").append(from).append("\" to=\"").append(to).append("\">\n");
    for (ReportRecord record : records) {
      xml.append("  <day date=\"").append(record.getDate()).append("\">\n");
      for (Map.Entry<Pair<Integer, String>, Integer> entry : record.getData().entrySet()) {
        xml.append("    <tickets version=\"").append(entry.getKey().fst).append('"');
        if (entry.getKey().snd != null) {
          xml.append(" edition=\"").append(entry.getKey().snd).append('"');
        }
        xml.append(" count=\"").append(entry.getValue()).append("\"/>\n");
      }
      xml.append("  </day>\n");
    }
    return xml.append("</usageReport>\n").toString();
  }
}

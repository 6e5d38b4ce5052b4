package com.jetbrains.licenseServer.services.impl;

import com.jetbrains.licenseServer.util.Pair;

import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PeriodicalTasksServiceImplTest {

  private static java.util.Date at(int year, int month0, int day, int hour, int minute) {
    return new GregorianCalendar(year, month0, day, hour, minute).getTime();
  }

  private static String period(Pair<Date, Date> period) {
    return period.fst + ".." + period.snd;
  }

  @Test
  public void reportsThePreviousMonthAndQuarter() {
    assertEquals("2025-12-01..2025-12-31", period(PeriodicalTasksServiceImpl.getPreviousMonthPeriod(at(2026, 0, 15, 10, 30))));
    assertEquals("2025-10-01..2025-12-31", period(PeriodicalTasksServiceImpl.getPreviousQuarterPeriod(at(2026, 1, 3, 1, 0))));
  }

  @Test
  public void waitsForTheNextReportHour() {
    assertEquals(TimeUnit.MINUTES.toMillis(30), PeriodicalTasksServiceImpl.getMillisUntilReportHour(at(2026, 5, 1, 1, 30)));
    assertEquals(TimeUnit.HOURS.toMillis(24), PeriodicalTasksServiceImpl.getMillisUntilReportHour(at(2026, 5, 1, 2, 0)));
  }
}

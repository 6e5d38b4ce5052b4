/*
 * Runs the server's background jobs on one scheduler with three threads. The jobs revoke timed-out
 * tickets, update tickets for each product family, refresh usage reports flagged for update, and,
 * once a day at REPORT_CHECK_HOUR, email monthly and quarterly XML usage reports to the
 * administrator. Every collaborator is injected through a setter and must be present before init
 * schedules the jobs; shutdown stops the scheduler. For each family, a stamp option records the
 * last month or quarter sent, so each period's report goes out once. The static date helpers use
 * the default time zone and calendar.
 */
package com.jetbrains.licenseServer.services.impl;

import com.jetbrains.licenseServer.model.entities.ProductFamily;
import com.jetbrains.licenseServer.model.entities.ReportRecord;
import com.jetbrains.licenseServer.model.services.OptionsService;
import com.jetbrains.licenseServer.model.services.ProductFamilyDao;
import com.jetbrains.licenseServer.model.services.ReportRecordDao;
import com.jetbrains.licenseServer.model.services.TicketService;
import com.jetbrains.licenseServer.services.EmailService;
import com.jetbrains.licenseServer.services.MailAttachment;
import com.jetbrains.licenseServer.util.LogUtil;
import com.jetbrains.licenseServer.util.Pair;
import com.jetbrains.licenseServer.util.UsageReport;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;

public class PeriodicalTasksServiceImpl {
    private static final Logger logger = Logger.getLogger(PeriodicalTasksServiceImpl.class);

    public static final int REPORT_CHECK_HOUR = 2;

    private OptionsService optionsService;
    private TicketService ticketService;
    private EmailService emailService;
    private ProductFamilyDao productFamilyDao;
    private ReportRecordDao reportRecordDao;
    /**
     * Three threads serve four recurring jobs, so one long run can delay the others.
     */
    private final ScheduledExecutorService scheduler;

    public PeriodicalTasksServiceImpl() {
        // The Runnable given to newThread is the pool's worker loop, not a scheduled job, so this
        // wrapper sees only throwables that escape a worker. A periodic job that throws stops
        // repeating, which is why each job below catches Throwable itself.
        scheduler = Executors.newScheduledThreadPool(3, new ThreadFactory() {
            @Override
            @NotNull
            public Thread newThread(final Runnable task) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Throwable e) {
                            // log any exception from the scheduled task
                            e.printStackTrace();
                        } finally {
                            // Clears any pending interrupt as the worker thread finishes.
                            Thread.interrupted(); // clear interruption state, if any
                        }
                    }
                });
            }
        });
    }

    public void setOptionsService(OptionsService optionsService) {
        this.optionsService = optionsService;
    }

    public void setTicketService(TicketService ticketService) {
        this.ticketService = ticketService;
    }

    public void setProductFamilyDao(ProductFamilyDao productFamilyDao) {
        this.productFamilyDao = productFamilyDao;
    }

    public void setReportRecordDao(ReportRecordDao reportRecordDao) {
        this.reportRecordDao = reportRecordDao;
    }

    public void setEmailService(EmailService emailService) {
        this.emailService = emailService;
    }
    
    public void init() {
        // Starts after 1 second. Each later run begins 30 seconds after the previous one finishes.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    ticketService.revokeTicketsByTimeout();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 30000, TimeUnit.MILLISECONDS);

        long DAILY_PERIOD_MILLIS = TimeUnit.HOURS.toMillis(24); // every 24 hours
        long UPDATE_TICKETS_PERIOD_MILLIS = getUpdateTicketsPeriod();
        long ticketsUpdatePeriod = DAILY_PERIOD_MILLIS;
        
        // A positive property period shortens the update interval but never lengthens it past 24
        // hours. For example, 3600 seconds gives min(86,400,000, 3,600,000) = 3,600,000 ms, one
        // hour. A result of 0 keeps the daily interval.
        if (UPDATE_TICKETS_PERIOD_MILLIS > 0) {
            ticketsUpdatePeriod = Math.min(DAILY_PERIOD_MILLIS, UPDATE_TICKETS_PERIOD_MILLIS);
        }
        // Fixed rate: if a run overruns the period, the next run starts as soon as it ends, never
        // in parallel with it.
        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    Collection<ProductFamily> productFamilies = productFamilyDao.getProductFamilies();
                    for (ProductFamily productFamily : productFamilies) {
                        // Each family has its own try block, so one family's failure does not skip
                        // the rest.
                        try {
                            ticketService.updateTickets(productFamily);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000, ticketsUpdatePeriod, TimeUnit.MILLISECONDS);

        scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    Collection<ProductFamily> productFamilies = productFamilyDao.getProductFamilies();
                    for (ProductFamily productFamily : productFamilies) {
                        // An update runs only when resetUsageReportUpdateRequired returns true. If
                        // the update fails, the flag is set again so the next pass, 1.5 seconds
                        // later, retries it.
                        if (productFamily.resetUsageReportUpdateRequired()) {
                            try {
                                ticketService.updateUsageReport(productFamily);
                            } catch (Throwable e) {
                                productFamily.setUsageReportUpdateRequired();
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1500, 1500, TimeUnit.MILLISECONDS);

        scheduler.scheduleAtFixedRate(new Runnable() {
            public void run() {
                try {
                    Date currentTime = new Date();
                    // The month is 0-based, from 0 for January to 11. Dividing by 3 gives the
                    // quarter index 0 to 3; for example, May is 4, and 4 / 3 = 1.
                    int monthlyStamp = getStartOfHourCalendar(currentTime).get(Calendar.MONTH);
                    int quarterlyStamp = monthlyStamp / 3;
                    Pair<java.sql.Date, java.sql.Date> monthlyPeriod = getPreviousMonthPeriod(currentTime);
                    Pair<java.sql.Date, java.sql.Date> quarterlyPeriod = getPreviousQuarterPeriod(currentTime);
                    String adminEmail = optionsService.getOption("admin_email", null);
                    String fromEmail = optionsService.getOption("from_email", null);
                    //noinspection ConstantConditions
                    for (ProductFamily family : productFamilyDao.getProductFamilies()) {
                        // Both reports are tried for every family. sendUsageReport catches its own
                        // errors, so a failed report does not stop the rest of the loop.
                        sendUsageReport("monthly", monthlyStamp, family, monthlyPeriod, "report_monthly", "monthly_report_stamp", adminEmail, fromEmail);
                        sendUsageReport("quarterly", quarterlyStamp, family, quarterlyPeriod, "report_quarterly", "quarterly_report_stamp", adminEmail, fromEmail);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, getMillisUntilReportHour(new Date()), DAILY_PERIOD_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the first and last day of the calendar month before now, both at local midnight.
     * Stepping back a month before setting day 1 lets Calendar clamp the day: 31 March becomes the
     * last day of February, then 1 February. Adding one month and subtracting one day gives the
     * last day of February.
     */
    static Pair<java.sql.Date, java.sql.Date> getPreviousMonthPeriod(Date now) {
        final Calendar calendar = getStartOfHourCalendar(now);
        calendar.set(HOUR_OF_DAY, 0);
        calendar.add(MONTH, -1);
        calendar.set(DAY_OF_MONTH, 1);
        java.sql.Date monthStart = new java.sql.Date(calendar.getTimeInMillis());
        calendar.add(MONTH, 1);
        calendar.add(DAY_OF_MONTH, -1);
        java.sql.Date monthEnd = new java.sql.Date(calendar.getTimeInMillis());
        return Pair.create(monthStart, monthEnd);
    }

    /**
     * Returns the first and last day of the quarter before now's quarter, at local midnight. For
     * May, the quarter index is 1, its start month is April, and three months earlier gives 1
     * January; the end is 31 March. In January, the index is 0, so the result is 1 October to 31
     * December of the previous year.
     */
    static Pair<java.sql.Date, java.sql.Date> getPreviousQuarterPeriod(Date now) {
        final Calendar calendar = getStartOfHourCalendar(now);
        calendar.set(HOUR_OF_DAY, 0);
        int quarter = calendar.get(MONTH) / 3;
        calendar.set(DAY_OF_MONTH, 1);
        calendar.set(MONTH, 3 * quarter);
        calendar.add(MONTH, -3);
        java.sql.Date quarterStart = new java.sql.Date(calendar.getTimeInMillis());
        calendar.add(MONTH, 3);
        calendar.add(DAY_OF_MONTH, -1);
        java.sql.Date quarterEnd = new java.sql.Date(calendar.getTimeInMillis());
        return Pair.create(quarterStart, quarterEnd);
    }

    /**
     * Sends one report for a family only when three things hold: the report option is on, an admin
     * address is set, and the stored stamp differs from periodToReport. The stamp is written only
     * after sendEmail returns, so a failed send is retried at the next daily run. Any error is
     * logged at info level to the family's logger and not rethrown.
     */
    private void sendUsageReport(String reportName,
                                 int periodToReport,
                                 ProductFamily family,
                                 Pair<java.sql.Date, java.sql.Date> dates,
                                 String reportOptionName,
                                 String stampOptionName,
                                 String adminEmail,
                                 String fromEmail) {
        String productFamilyName = family.getName();
        try {
            if (optionsService.getOption(family, reportOptionName, false)) {
                if (adminEmail == null || adminEmail.length() == 0) {
                    logger.warn("License Server Administrator email is not configured, " +
                            "so " + reportName + " usage report cannot be sent for " + productFamilyName);
                } else if (periodToReport != optionsService.getOption(family, stampOptionName, -1L)) {
                    List<ReportRecord> records = reportRecordDao.findRecordsBetween(family, dates.fst, dates.snd);
                    UsageReport report = new UsageReport(records, dates.fst, dates.snd);
                    String subject = "Automatically generated " + reportName + " usage report for " + productFamilyName;
                    String body = "Please find attached " + reportName + " usage report for " + productFamilyName + "\n---\n  JetBrains License Server";
                    String xml = report.toXml();
                    String mimeType = "text/xml";
                    // Spaces in the family name become underscores. For a family named "My
                    // Product", the monthly file is monthlyUsageReport-My_Product.xml.
                    String name = reportName + "UsageReport-" + productFamilyName.replace(' ', '_') + ".xml";
                    MailAttachment attachment = new MailAttachment(name, mimeType, xml.getBytes("utf-8"));
                    emailService.sendEmail(adminEmail, fromEmail, subject, body, attachment);
                    optionsService.setOption(family, stampOptionName, periodToReport);
                }
            }
        } catch (Throwable error) {
            String message = "Failed to send " + reportName + " usage report for " + productFamilyName;
            LogUtil.getLogger(family).info(message, error);
        }
    }

    /**
     * Returns the delay until the next REPORT_CHECK_HOUR, which is at least 1 ms. At 01:30 the
     * target is 02:00 today, so the delay is 30 minutes. At 02:10 the hour is already 2, so the
     * target is 02:00 tomorrow, 23 hours 50 minutes away. Exactly 02:00:00.000 also moves to the
     * next day.
     */
    static long getMillisUntilReportHour(Date now) {
        final Calendar calendar = getStartOfHourCalendar(now);
        if (calendar.get(HOUR_OF_DAY) >= REPORT_CHECK_HOUR) calendar.add(DAY_OF_MONTH, 1);
        calendar.set(HOUR_OF_DAY, REPORT_CHECK_HOUR);
        return calendar.getTimeInMillis() - now.getTime();
    }

    /**
     * Truncates now to the start of its hour, keeping the date and hour.
     */
    private static Calendar getStartOfHourCalendar(Date now) {
        final Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(now);
        calendar.set(MINUTE, 0);
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);
        return calendar;
    }

    /**
     * Stops the scheduler from starting new runs. A job already running is not interrupted.
     */
    public void shutdown() {
        scheduler.shutdown();
    }

    /**
     * Returns the period in milliseconds between ticket updates, read from the
     * "update.tickets.period" system property given in seconds and raised to at least 60 seconds.
     * Returns 0 when the property is missing, zero or not a number.
     */
    private static long getUpdateTicketsPeriod() {
        // A negative value passes the zero check and is raised to the minimum; for example, "-5"
        // gives max(60, -5) = 60 seconds, which is 60,000 ms.
        try {
            final String val = System.getProperty("update.tickets.period", "0");
            final long seconds = Long.parseLong(val);
            if (seconds == 0) return 0;
            return TimeUnit.SECONDS.toMillis(Math.max(60, seconds));
        } catch (NumberFormatException e) {
        }
        return 0;
      }
}

package com.brabelio.crypto.core;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MaintenanceCalculator {

	/**
	 * @return the ticket version of a maintenance end date, as yyyymmdd
	 */
	public static int codeFor(Date maintenanceDue) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(maintenanceDue);
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DATE);
	}
}

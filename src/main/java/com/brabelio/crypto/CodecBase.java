package com.brabelio.crypto;

import java.util.Date;
import java.util.GregorianCalendar;

public class CodecBase {

	public static Date makeDate(int year, int month0, int day) {
		return new GregorianCalendar(year, month0, day).getTime();
	}
}

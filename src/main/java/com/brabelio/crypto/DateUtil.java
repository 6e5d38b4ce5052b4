package com.brabelio.crypto;

import java.util.Date;

public class DateUtil {

	public static Date now() {
		return new Date();
	}

	public static Date of(int year, int month0, int day) {
		return CodecBase.makeDate(year, month0, day);
	}
}

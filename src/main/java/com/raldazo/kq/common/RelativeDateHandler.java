/*
 * Turns a past Date into a short Chinese relative-time label by measuring the gap to now and
 * picking a unit by range. format checks the thresholds from seconds up to years and converts
 * through the chained toSeconds to toYears helpers. formatms returns raw milliseconds instead.
 */
package com.raldazo.kq.common;

import java.util.Date;

/**
 * 日期相对格式化
 */
public class RelativeDateHandler {
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";
	// 分，时，天，周
	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 3600000L;
	private static final long ONE_DAY = 86400000L;
	private static final long ONE_WEEK = 604800000L;

	/**
	 * Returns only the elapsed milliseconds, e.g. "1500ms". If date is null the exception is caught
	 * and "0ms" is returned.
	 */
	public static String formatms(Date date) {
		long mseconds = 0L;
		try {
			mseconds = new Date().getTime() - date.getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mseconds + "ms";
	}

	/**
	 * date must not be null, because unlike formatms nothing catches the failure here. A future
	 * date gives a negative gap, which lands in the first branch and prints 1 second through the
	 * >0 guard.
	 */
	public static String format(Date date) {
		long elapsed = new Date().getTime() - date.getTime();
		if (elapsed < ONE_MINUTE) {
			long seconds = toSeconds(elapsed);
			StringBuilder secondsText = new StringBuilder();
			secondsText.append(seconds > 0 ? seconds : 1);
			secondsText.append(ONE_SECOND_AGO);
			return secondsText.toString();
		}
		// From 45 minutes on, hours are shown. For example, a 50-minute gap gives toHours 0, so
		// the >0 guard prints 1 hour instead.
		if (elapsed < 45 * ONE_MINUTE) {
			long minutes = toMinutes(elapsed);
			StringBuilder minutesText = new StringBuilder();
			minutesText.append(minutes > 0 ? minutes : 1);
			minutesText.append(ONE_MINUTE_AGO);
			return minutesText.toString();
		}
		if (elapsed < ONE_DAY) {
			long hours = toHours(elapsed);
			StringBuilder hoursText = new StringBuilder();
			hoursText.append(hours > 0 ? hours : 1);
			hoursText.append(ONE_HOUR_AGO);
			return hoursText.toString();
		}
		// Gaps of one to two days print 昨天 instead of a day count.
		if (elapsed < 2 * ONE_DAY) {
			return "昨天";
		}
		if (elapsed < 30 * ONE_DAY) {
			long days = toDays(elapsed);
			StringBuilder daysText = new StringBuilder();
			daysText.append(days > 0 ? days : 1);
			daysText.append(ONE_DAY_AGO);
			return daysText.toString();
		}
		// Months are 30-day blocks, so a 100-day gap gives 100 / 30 = 3 months. From 336 days on,
		// years take over, and gaps of 336 to 364 days show 1 year through the guard.
		if (elapsed < 336 * ONE_DAY) {
			long months = toMonths(elapsed);
			StringBuilder monthsText = new StringBuilder();
			monthsText.append(months > 0 ? months : 1);
			monthsText.append(ONE_MONTH_AGO);
			return monthsText.toString();
		}
		long years = toYears(elapsed);
		StringBuilder yearsText = new StringBuilder();
		yearsText.append(years > 0 ? years : 1);
		yearsText.append(ONE_YEAR_AGO);
		return yearsText.toString();
	}

	private static long toSeconds(long millis) {
		return millis / 1000L;
	}

	private static long toMinutes(long millis) {
		return toSeconds(millis) / 60L;
	}

	private static long toHours(long millis) {
		return toMinutes(millis) / 60L;
	}

	private static long toDays(long millis) {
		return toHours(millis) / 24L;
	}

	private static long toMonths(long millis) {
		return toDays(millis) / 30L;
	}

	private static long toYears(long millis) {
		return toDays(millis) / 365L;
	}

	public static void main(String[] args) {
		System.out.println(format(new Date()));
	}
}

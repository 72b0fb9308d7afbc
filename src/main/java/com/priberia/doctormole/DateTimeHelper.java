/*
 * Turns a Joda-Time Period into English text listing its years, months, weeks and days, with
 * singular or plural units.
 */
package com.priberia.doctormole;

import org.joda.time.Period;

public class DateTimeHelper {
	
	/**
	 * Zero or negative fields are skipped, and hours and smaller fields are ignored, so an
	 * all-zero or sub-day period gives an empty string. Every part is appended with a trailing ",
	 * " except a lone "1 Day", and the final replaceAll strips the trailing separator: 1 year, 2
	 * days gives "1 Year, 2 Days".
	 */
	public static String GetDurationAsYMDSentence(Period p){
		
	      StringBuilder dateBuilder = new StringBuilder();    		
			        
			if (p.getYears() == 1){
	    		dateBuilder.append(p.getYears() + " Year, ");
	    	} else if (p.getYears() > 1){
	    		dateBuilder.append(p.getYears() + " Years, ");
	    	}
	    	
	    	if (p.getMonths() == 1 ){
	    		dateBuilder.append(p.getMonths() + " Month, ");
		} else if (p.getMonths() > 1 ){
			dateBuilder.append(p.getMonths() + " Months, ");
		}
	    	
	    	if (p.getWeeks() == 1){
	    		dateBuilder.append(p.getWeeks() + " Week, ");
		} else if (p.getWeeks() > 1){
			dateBuilder.append(p.getWeeks() + " Weeks, ");
		}
	    	
	    	if (p.getDays() == 1){
	    		dateBuilder.append(p.getDays() + " Day");
		} else if (p.getDays() > 1){
			dateBuilder.append(p.getDays() + " Days, ");	    		
		}
		     	
		return dateBuilder.toString().replaceAll(", $", "");
		
	}

}

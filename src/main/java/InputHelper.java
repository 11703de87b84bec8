/*
 * Keeps a 14-day window in a record store. On first use loadState writes three records: a status
 * flag "0", today's day of year, and that day plus 14 wrapped past 365. Later calls read them
 * back. markFinished sets the flag to 99, getSaveStatus reports that flag, and getStatus compares
 * today with the stored start day. loadState has to run before getStatus or daysSinceStart,
 * because only loadState fills the static startDay that both use.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

public final class InputHelper
 {
  /**
   * Month lengths indexed 1 to 12 and rebuilt on every dayOfYear call; slot 0 is never read.
   */
  private static int[] daysInMonth=new int[16];
  private static int startDay=0;
  private static int currentDay=0;

  /**
   * Returns the 1-based day of the current year. Calendar.MONTH is 0-based, so the loop adds the
   * lengths of the months already finished and then adds the day of the month. For 5 March, MONTH
   * is 2, giving 31+28+5=64. Any year divisible by 4 counts as a leap year.
   */
  private static int dayOfYear()
   {
   int month=0;
   int day=0;
   int year=0;
   int x=0;
   
   for(month=1;month<=12;month++)
    daysInMonth[month]= 31;
    daysInMonth[2]= 28;
      			Calendar calendar = Calendar.getInstance();
			// The current time, cut down to whole seconds.
			calendar.setTime( new Date(((long)(int)(System.currentTimeMillis()/1000))*1000) );
			year= calendar.get( Calendar.YEAR );
			boolean isLeap = (year%4==0);
			if(isLeap) daysInMonth[2]= 29;
			daysInMonth[9]=30;//Sept
            daysInMonth[4]= 30;//April
            daysInMonth[6]= 30;//June
            daysInMonth[11]= 30;//November
      			Calendar calendar1 = Calendar.getInstance();
			calendar1.setTime( new Date(((long)(int)(System.currentTimeMillis()/1000))*1000) );
			month= calendar1.get( Calendar.MONTH );
			for(x=1;x<=month;x++)
			{  day=day+daysInMonth[x]; }
      			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime( new Date(((long)(int)(System.currentTimeMillis()/1000))*1000) );
			day= day+calendar2.get( Calendar.DAY_OF_MONTH );
    return day;
   }

  
  public static void loadState()
   {
   RecordStore rs = RecordStoreUtil.openStore("Elit_calc#$@#");
   int n = RecordStoreUtil.getNextRecordId(rs);
   currentDay=0;
   // getNextRecordID is 1 only while the store has never held a record, so the three records are
   // written once and get ids 1, 2 and 3.
   if (n==1)
    { 
    RecordStoreUtil.deleteStore("Elit_calc#$@#");
     RecordStoreUtil.addRecord(rs, "0");
    int day=dayOfYear();
    RecordStoreUtil.addRecord(rs, day+"");
    int ds=dayOfYear()+14;
    // Wraps into the next year; for example day 360 becomes 374 and then 9.
    if (ds>365) { ds=ds-365;}
    RecordStoreUtil.addRecord(rs, ds+"");
    }
    // Until this line has run, startDay is 0, and getStatus and daysSinceStart measure from that.
    currentDay= StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 1));//currentDay
    startDay=StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 2));//dayStart
    int endDay=StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 3));
    RecordStoreUtil.closeStore(rs); 
    
   }

  public static void markFinished()
   {
	RecordStore rs = RecordStoreUtil.openStore("Elit_calc#$@#");
    currentDay= StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 1));//currentDay
    startDay=StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 2));//dayStart
    int endDay=StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 3));
    // getSaveStatus reports a record 1 of 99 as -1. Caching 99 in currentDay lets its later calls
    // skip opening the store.
    RecordStoreUtil.setRecord(rs, "99",1);
    RecordStoreUtil.closeStore(rs); 
    currentDay=99;
   }
   
  // returns -1 when the saved flag is 99, else 0
  public static int getSaveStatus()
   {
	if (currentDay!=99)
	 {
	  RecordStore rs = RecordStoreUtil.openStore("Elit_calc#$@#");
      currentDay= StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 1));//currentDay
    RecordStoreUtil.closeStore(rs);
	 }
	int result=(currentDay==99)?-1:0;
	return result;   
   }

  // returns -1 once 14 or more days have passed since the start day, else 0
  public static int getStatus()
   {
	RecordStore rs = RecordStoreUtil.openStore("Elit_calc#$@#");
    int endDay=StringUtil.parseInt(RecordStoreUtil.readRecord(rs, 3));
    RecordStoreUtil.closeStore(rs); 
	int result=((daysSinceStart()>=14)|(daysSinceStart()<0))?-1:0;
	return result;   
   }
   
  public static int daysSinceStart() 
   { 
	int today=dayOfYear();
	int diff=today-startDay; 
	// Adds a year when today comes before the start day: a start of 360 and today 5 give
	// 5-360+365=10.
	if(diff<0) {diff=diff+365; } 
	return diff; 
	}

  static
   {
	new Command(new String(),Command.SCREEN,1);
	new Command(new String(),Command.SCREEN,1);
	new Command(new String(),Command.SCREEN,1);
	new Command(new String(),Command.SCREEN,1);
   }

 }

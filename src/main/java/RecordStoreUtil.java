/*
 * Wraps MIDP record store calls so that every failure is swallowed. A failed open returns null, a
 * failed add or id lookup returns -1, and a failed read returns "". Close, delete and set do
 * nothing on failure. openStore creates the store if it is missing, and strings are stored through
 * getBytes in the platform's default encoding.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
 {
  public static RecordStore openStore(String name)
   { try { return RecordStore.openRecordStore(name,true); } catch (Exception e) { return null; } }

  public static void closeStore(RecordStore rs)
   { try { rs.closeRecordStore(); } catch (Exception e) {} }

  public static void deleteStore(String name)
   { try { RecordStore.deleteRecordStore(name); } catch (Exception e) {} }

  public static int addRecord(RecordStore rs,String data)
   { try { byte[] bytes=data.getBytes(); return rs.addRecord(bytes,0,bytes.length); } catch (Exception e) { return -1; } }
  
  public static void setRecord(RecordStore rs,String data,int id)
   {
	try
	 { rs.setRecord(id,data.getBytes(),0,data.getBytes().length); }
    catch (Exception e) {}
   }

  public static int getNextRecordId(RecordStore rs)
   { try { return rs.getNextRecordID(); } catch (Exception e) { return -1; } }

  public static String readRecord(RecordStore rs,int id)
   {
	// getRecord gives null for a zero-length record, so empty, missing and unreadable records all
	// read as "".
	try
	 { byte[] data=rs.getRecord(id); if (data==null) return ""; return new String(data); }
	catch (Exception e) { return ""; }
   }

 }

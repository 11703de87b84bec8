import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileUtil
 {
  /**
   * path must end with '/', because entry names are appended to it directly. Any error closes the
   * folder's connection, returns "" and drops entries already collected.
   */
  public static String listDirectories(String path)
   {
	FileConnection fc=null;
	try
	 {
	  StringBuffer result=new StringBuffer();
	  
	  fc=(FileConnection) Connector.open("file:///"+path);
	  Enumeration entries=fc.list();
	  fc.close();

	  while (entries.hasMoreElements())
	   {
		String entry=(String) entries.nextElement();
		FileConnection fcNew=(FileConnection) Connector.open("file:///"+path+entry);
		if (fcNew.isDirectory()) result.append(entry).append('|');
		
		fcNew.close();
	   }
	   
	  return result.toString();
	 }
	catch (Exception e) { try { fc.close(); } catch (Exception e2) {} return ""; }
   }
   
  /**
   * Returns false when the file could not be written. The connection is closed either way.
   */
  public static boolean writeFile(String path,String data)
   {
	FileConnection fc=null;
	try
	 {
	  fc=(FileConnection) Connector.open("file:///"+path,Connector.READ_WRITE);
	  if (!fc.exists()) fc.create();
	  
	  DataOutputStream stream=fc.openDataOutputStream();
	  // One byte is written per char, with no encoder.
	  byte[] temp=new byte[data.length()];
	  char ch;
	  for (int i=0;i<temp.length;i++)
	   {
	    ch=data.charAt(i);
	    // Cyrillic characters are stored as Windows-1251 bytes: Ё and ё at 168 and 184, the other
	    // letters shifted by 848, and any other character above 255 as '?'
	    if (ch==1025) ch=168;
	    if (ch==1105) ch=184;
	    if (ch>1103 || (ch>255 && ch<1040)) ch='?';
	    if (ch>255) temp[i]=(byte) (ch-848); else temp[i]=(byte) ch;
	   }
	  stream.write(temp,0,temp.length);
	  
	  stream.flush();
	  stream.close();
	  fc.close();
	  return true;
	 }
	catch (Exception e) { try { fc.close(); } catch (Exception e2) {} return false; }
   }
   
  /**
   * Returns "" on any error.
   */
  public static String listRoots()
   {
	try
	 {
	StringBuffer result=new StringBuffer();
	Enumeration entries=FileSystemRegistry.listRoots();
	while (entries.hasMoreElements())
	 result.append((String) entries.nextElement()).append('|');
	
	return result.toString();
	 }
	catch (Exception e) { return ""; }
   }
   
 }

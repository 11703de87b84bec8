import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileUtil
 {
  /**
   * path must end with '/', because entry names are appended to it directly. Any error returns ""
   * and drops entries already collected.
   */
  public static String listDirectories(String path)
   {
	try
	 {
	  StringBuffer result=new StringBuffer();
	  
	  FileConnection fc=(FileConnection) Connector.open("file:///"+path);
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
	catch (Exception e) { return ""; }
   }
   
  public static void writeFile(String path,String data)
   {
	try
	 {
	  FileConnection fc=(FileConnection) Connector.open("file:///"+path,Connector.READ_WRITE);
	  if (!fc.exists()) fc.create();
	  
	  DataOutputStream stream=fc.openDataOutputStream();
	  // One byte is written per char, with no encoder.
	  byte[] temp=new byte[data.length()];
	  char ch;
	  for (int i=0;i<temp.length;i++)
	   {
	    ch=data.charAt(i);
	    // Cyrillic characters are stored as Windows-1251 bytes
	    if (ch>255) temp[i]=(byte) (ch-848); else temp[i]=(byte) ch;
	   }
	  stream.write(temp,0,temp.length);
	  
	  stream.flush();
	  stream.close();
	 }
	catch (Exception e) {}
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

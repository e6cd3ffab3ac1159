package com.ixmevik.log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFileAppender extends FileAppender
{
 private ZipOutputStream zipStream;


  public ZipFileAppender()
  {super();}

  public ZipFileAppender(String fileName)
  {super(fileName);}

  // The archive is only readable once it is closed, so it is closed when the JVM exits.
  {Runtime.getRuntime().addShutdownHook(new Thread(this::close));}

  /**
   * Writes into "<filename>.zip" with an entry named filename. For example, "app.log" becomes
   * entry "app.log" inside "app.log.zip". As a zip file cannot be appended to, an existing one is
   * renamed to "<filename>.zip.old" and its entry copied to the start of the new one.
   */
  protected Writer createWriter(String filename) throws IOException
  {
   File zip=new File(filename+".zip"), old=new File(filename+".zip.old");
   boolean copy=zip.renameTo(old);
   ZipOutputStream stream=new ZipOutputStream(new FileOutputStream(zip));
   stream.putNextEntry(new ZipEntry(filename));
   if (copy)
   {
    try (ZipInputStream in=new ZipInputStream(new FileInputStream(old)))
    {
     if (in.getNextEntry()!=null)
      in.transferTo(stream);
    }
    catch (EOFException ex){} // an archive that was never closed ends early; what was read is kept
    old.delete();
   }
   zipStream=stream;
   return new OutputStreamWriter(stream);
  }

   /**
    * Errors on closing the entry are ignored, so the file is always closed.
    */
   public void close()
   {
    try
    {
       zipStream.closeEntry();
    }
    catch (Exception ex){}
    super.close();
  }

  public String toString()
  {
   return "ZipFileAppender@"+hashCode()+"["+formatter+"]->"+getTarget();
  }

}

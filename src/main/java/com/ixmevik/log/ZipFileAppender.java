package com.ixmevik.log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileAppender extends FileAppender
{
 private ZipOutputStream zipStream;


  public ZipFileAppender()
  {super();}

  public ZipFileAppender(String fileName)
  {super(fileName);}

  /**
   * Writes into "<filename>.zip", opened for append, with an entry named filename. For example,
   * "app.log" becomes entry "app.log" inside "app.log.zip".
   */
  protected Writer createWriter(String filename) throws IOException
  {
   ZipOutputStream stream=new ZipOutputStream(new FileOutputStream(filename+".zip",true));
   stream.putNextEntry(new ZipEntry(filename));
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
    catch (Exception IOex){}
    super.close();
  }

  public String toString()
  {
   return "ZipFileAppender@"+hashCode()+"["+formatter+"]->"+getTarget();
  }

}

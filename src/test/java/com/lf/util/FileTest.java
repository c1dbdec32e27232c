/*
 * Checks Zip, ChartsetConvertBean and ConverFileCharset on files in a temporary folder that JUnit
 * removes after each test; write creates parent folders before writing.
 */
package com.lf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File write(String name, byte[] data) throws Exception {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), data);
    return f;
  }

  @Test
  public void zipHoldsTheFilesAddedToIt() throws Exception {
    // 3000 bytes cycling through every byte value.
    byte[] big = new byte[3000];
    for (int i = 0; i < big.length; i++) big[i] = (byte) i;
    File a = write("a.bin", big);
    File b = write("b.txt", "hello".getBytes("UTF-8"));
    String zipName = new File(tmp.getRoot(), "out.zip").getPath();
    Zip zip = new Zip();
    zip.openZip(zipName);
    // The second argument is the entry name; a slash puts the entry under a folder, and entries
    // are read back in the order they were added.
    zip.addToFile(a.getPath(), "a.bin");
    zip.addToFile(b.getPath(), "dir/b.txt");
    zip.close();

    ZipInputStream in = new ZipInputStream(new FileInputStream(zipName));
    ZipEntry entry = in.getNextEntry();
    assertEquals("a.bin", entry.getName());
    assertArrayEquals(big, IOUtils.toByteArray(in));
    assertEquals("dir/b.txt", in.getNextEntry().getName());
    assertArrayEquals("hello".getBytes("UTF-8"), IOUtils.toByteArray(in));
    assertNull(in.getNextEntry());
    in.close();
  }

  @Test
  public void convertReencodes() {
    // Two Chinese characters encode to four GBK bytes, which read as ISO-8859-1 give four
    // characters; converting back restores the text, and an unknown charset gives null.
    String garbled = ChartsetConvertBean.convert("中文", "GBK", "ISO-8859-1");
    assertEquals(4, garbled.length());
    assertEquals("中文", ChartsetConvertBean.convert(garbled, "ISO-8859-1", "GBK"));
    assertEquals(" ", ChartsetConvertBean.convert(" ", "GBK", "UTF-8"));
    assertNull(ChartsetConvertBean.convert("中文", "no-such-charset", "GBK"));
  }

  @Test
  public void convertFileRewritesPagesAndScriptsOnly() throws Exception {
    // The files are written in the platform charset; convertFile must rewrite .jsp and .js files,
    // including those in subfolders, as GBK and leave .txt bytes alone.
    byte[] text = "页面 中文".getBytes(Charset.defaultCharset());
    File jsp = write("web/a.jsp", text);
    File js = write("web/js/b.js", text);
    File txt = write("web/c.txt", text);
    ConverFileCharset.convertFile(new File(tmp.getRoot(), "web"), "GBK");
    assertArrayEquals("页面 中文".getBytes("GBK"), Files.readAllBytes(jsp.toPath()));
    assertArrayEquals("页面 中文".getBytes("GBK"), Files.readAllBytes(js.toPath()));
    assertArrayEquals(text, Files.readAllBytes(txt.toPath()));
  }
}

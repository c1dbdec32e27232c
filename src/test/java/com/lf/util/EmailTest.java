/*
 * Runs a GreenMail SMTP server with two accounts on the test port, so mail is delivered locally.
 * Email.send is expected to use its own sender account and deliver on a separate thread, so the
 * test waits for the mail. sendHtml is expected to return true on delivery and false once the
 * server is stopped.
 */
package com.lf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailTest {
  private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);

  @Before
  public void start() {
    // newMessage copies the system properties into each session and sets only the host, so the
    // port must come from here.
    System.setProperty("mail.smtp.host", "127.0.0.1");
    System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
    smtp.setUser("mailer@mail.example", "mailer@mail.example", "PASSWORD_PLACEHOLDER");
    smtp.setUser("sales@crm.example", "sales", "secret");
    smtp.start();
  }

  @After
  public void stop() {
    smtp.stop();
  }

  @Test
  public void sendDeliversPlainTextOnItsOwnThread() throws Exception {
    Email.send("boss@crm.example", "日报", "今天签了两单");
    // send returns before delivery, so this waits up to ten seconds for one message.
    assertTrue(smtp.waitForIncomingEmail(10000, 1));
    MimeMessage mail = smtp.getReceivedMessages()[0];
    assertEquals("boss@crm.example", mail.getAllRecipients()[0].toString());
    assertEquals("mailer@mail.example", mail.getFrom()[0].toString());
    assertEquals("日报", mail.getSubject());
    assertEquals("今天签了两单", mail.getContent());
  }

  @Test
  public void sendHtmlAttachesTheFileOrReturnsFalse() throws Exception {
    File att = File.createTempFile("report", ".bin");
    // Zero, CR, LF and a negative byte check that the attachment arrives byte for byte.
    Files.write(att.toPath(), new byte[] {0, 10, 13, -1, 10});
    assertTrue(Email.sendHtml("boss@crm.example", "Report", "<b>see</b>", "sales@crm.example",
        "127.0.0.1", "sales", "secret", att.getPath()));
    MimeMessage mail = smtp.getReceivedMessages()[0];
    MimeMultipart parts = (MimeMultipart) mail.getContent();
    assertEquals("<b>see</b>", GreenMailUtil.getBody(parts.getBodyPart(0)));
    assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
    assertEquals(att.getName(), parts.getBodyPart(1).getFileName());
    assertArrayEquals(Files.readAllBytes(att.toPath()), IOUtils.toByteArray(parts.getBodyPart(1).getInputStream()));
    // With the server stopped, sending fails and sendHtml must report false; the empty path adds
    // no attachment.
    smtp.stop();
    assertFalse(Email.sendHtml("boss@crm.example", "Report", "<b>see</b>", "sales@crm.example",
        "127.0.0.1", "sales", "secret", ""));
    att.delete();
  }
}

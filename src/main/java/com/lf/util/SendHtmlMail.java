/*
 * Builds a multipart message on the SMTP session that EMailSender.newMessage sets up and sends it
 * logged in as user. The HTML is always the first part, and the file named by attach is an
 * optional second part. The constructor fills every field but attach, so setAttach must be called
 * before run for a file to go out.
 */
package com.lf.util;

import java.io.File;

import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one HTML mail over SMTP, with a file attached when setAttach was given a path; a failure
 * leaves run() as an unchecked exception.
 */
public class SendHtmlMail implements Runnable {
  private String to;
  private String subject;
  private String html;
  private String from;
  private String host;
  private String user;
  private String pass;
  private String attach;

  public SendHtmlMail(String to, String subject, String html, String from, String host,
      String user, String pass) {
    this.to = to;
    this.subject = subject;
    this.html = html;
    this.from = from;
    this.host = host;
    this.user = user;
    this.pass = pass;
  }

  public void setAttach(String path) {
    attach = path;
  }

  @Override
  public void run() {
    try {
      MimeMessage message = EMailSender.newMessage(host, from, to, subject);
      MimeMultipart content = new MimeMultipart();
      MimeBodyPart body = new MimeBodyPart();
      body.setContent(html, "text/html;charset=UTF-8");
      content.addBodyPart(body);
      // A null or empty path adds no part, so the mail holds only the HTML body. A path that can't
      // be read fails in attachFile and leaves run as the wrapped exception.
      if (attach != null && attach.length() > 0) {
        MimeBodyPart file = new MimeBodyPart();
        file.attachFile(new File(attach));
        content.addBodyPart(file);
      }
      message.setContent(content);
      Transport.send(message, user, pass);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}

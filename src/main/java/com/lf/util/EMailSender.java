package com.lf.util;

import com.lf.lfbase.service.Api;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail over SMTP on its own thread; an empty bcc means none.
 */
public class EMailSender extends Thread {
  public String from;
  public String to;
  public String bcc;
  public String subject;
  public String messageText;
  public String host;
  public String user;
  public String password;

  /**
   * A message on a session that starts from the system properties (so mail.smtp.port applies) and
   * logs in to host.
   */
  static MimeMessage newMessage(String host, String from, String to, String subject)
      throws MessagingException {
    Properties props = new Properties();
    props.putAll(System.getProperties());
    props.put("mail.smtp.host", host);
    props.put("mail.smtp.auth", "true");
    MimeMessage message = new MimeMessage(Session.getInstance(props));
    message.setFrom(new InternetAddress(from));
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
    message.setSubject(subject, "UTF-8");
    return message;
  }

  @Override
  public void run() {
    try {
      MimeMessage message = newMessage(host, from, to, subject);
      if (bcc != null && bcc.length() > 0) {
        message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
      }
      message.setText(messageText, "UTF-8");
      Transport.send(message, user, password);
    } catch (Exception e) {
      if (Api.getDebugStatus()) {
        e.printStackTrace();
      }
    }
  }
}

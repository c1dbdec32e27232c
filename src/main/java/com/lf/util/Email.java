/*
 * Sends mail through two helpers: send fills an EMailSender with fixed sender details and starts
 * it, and sendHtml builds a SendHtmlMail with caller-supplied server settings and an attachment.
 * It reports failure as false.
 */
package com.lf.util;

import com.lf.lfbase.service.Api;

public class Email {

	static public void send(String sTo,String sSubject,String sMessageText) throws Exception{
		 		
        try{
          

    			// Prepare the message
    		   EMailSender messageSender = new EMailSender();
    		   messageSender.from          = "mailer@mail.example";
    		   messageSender.to            = sTo;
    		   messageSender.bcc           = "";  // bcc
    		   messageSender.subject       = sSubject;
    		   messageSender.messageText   = sMessageText;
    		   
    		   // The SMTP host comes from the mail.smtp.host system property, with a built-in
    		   // fallback when it is unset.
    		   messageSender.host          = System.getProperty("mail.smtp.host", "smtp.sina.com") ;
    		   messageSender.user          = "mailer@mail.example";
    		   messageSender.password      = "PASSWORD_PLACEHOLDER"   ;
    		   
    		   
    		   // Send the message
    		   messageSender.start();

        }catch(Exception e){
        		// Failures are swallowed despite the throws clause, and the stack trace prints
        		// only in debug mode.
        		if(Api.getDebugStatus()){
        			e.printStackTrace();
        		}
        }
	}
	
	static public boolean sendHtml(String sTo,String sSubject,String sHtml,String From,String Host,String User,String pass,String att) {
		
		boolean i_bstatus = true;
		try {
			SendHtmlMail sendhtmlmail = new SendHtmlMail(sTo, sSubject, sHtml,
					From, Host, User, pass);
			sendhtmlmail.setAttach(att);
			// Calling run() rather than start() sends on the calling thread, so the method returns
			// only after the attempt ends.
			new Thread(sendhtmlmail).run();
		} catch (Exception e) {
			if(Api.getDebugStatus()){
				e.printStackTrace();
			}
			// false comes only from an exception thrown while building, attaching or running the
			// send.
			i_bstatus = false;
		} 
		return i_bstatus;
	}

	
}

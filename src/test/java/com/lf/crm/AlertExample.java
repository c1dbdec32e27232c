package com.lf.crm;

import com.lf.Hosts;
import com.lf.sql.UpdateProcessBean;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * The library's example: does the host's part (jdbc/lfDS bound by Hosts, a request and a logged-in
 * session), sends an alert to the session's user and prints the alerts that are due for that user.
 */
public class AlertExample {
  public static void main(String[] args) throws Exception {
    Hosts.init();
    UpdateProcessBean.execUpdate("insert ignore into xt_users values (?,?,?)",
        new String[][] {{"String", "demo"}, {"String", "d1"}, {"String", "1"}});
    MockHttpSession session = new MockHttpSession();
    session.setAttribute("userId", "demo");
    session.setAttribute("userDepId", "d1");
    MockHttpServletRequest request = new MockHttpServletRequest();
    request.addParameter("alert_type_dm", "01");
    request.addParameter("send_type", "0");
    request.addParameter("alert_content", "Call the customer back");

    Alert alert = new Alert();
    alert.insertAlert(request, session);
    String[] due = alert.getAlert(session);
    for (int i = 0; i < due.length; i += 10) {
      System.out.println("alert " + due[i] + " at " + due[i + 3] + " from " + due[i + 8] + ": " + due[i + 4]);
    }
  }
}

/*
 * Drives Alert against the database bound by Hosts. Before each test the alert, schedule and user
 * tables are emptied, four users are seeded, and the session is logged in as u1 of department d1.
 * send posts one alert through insertAlert and returns the highest id in xt_alert. q runs a query
 * with every parameter typed String and returns the values flattened.
 */
package com.lf.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.Hosts;
import com.lf.sql.SelectProcessBean;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

public class AlertTest {
  private final Alert alert = new Alert();
  private final MockHttpSession session = new MockHttpSession();

  @Before
  public void users() throws Exception {
    Hosts.init();
    Hosts.sql("delete from xt_alert", "delete from rc_schedule", "delete from xt_users");
    Hosts.insert("xt_users", "u1", "d1", "1");
    Hosts.insert("xt_users", "u2", "d1", "1");
    Hosts.insert("xt_users", "u3", "d2", "1");
    // u4 is the only user whose third value is 0, and it is expected to get no alert for
    // receiver_type 2, so "all" means u1 to u3.
    Hosts.insert("xt_users", "u4", "d2", "0");
    session.setAttribute("userId", "u1");
    session.setAttribute("userDepId", "d1");
  }

  /**
   * Arguments alternate between a parameter name and its value; an odd count throws on the last
   * name.
   */
  private static MockHttpServletRequest request(String... params) {
    MockHttpServletRequest req = new MockHttpServletRequest();
    for (int i = 0; i < params.length; i += 2) {
      req.addParameter(params[i], params[i + 1]);
    }
    return req;
  }

  private static String[] q(String sql, String... values) throws Exception {
    String[][] typed = new String[values.length][];
    for (int i = 0; i < values.length; i++) {
      typed[i] = new String[] {"String", values[i]};
    }
    // With no values, the untyped execSelect overload is used.
    return values.length == 0 ? SelectProcessBean.execSelect(sql) : SelectProcessBean.execSelect(sql, typed);
  }

  private String send(String content, String... params) throws Exception {
    MockHttpServletRequest req = request(params);
    req.addParameter("alert_type_dm", "01");
    req.addParameter("alert_content", content);
    // getParameter is null only when the caller passed no send_type, so 0 is the default and never
    // overrides a given value.
    if (req.getParameter("send_type") == null) {
      req.addParameter("send_type", "0");
    }
    alert.insertAlert(req, session);
    // When one send makes several rows, as receiver_type 2 does, this is only the highest of their
    // ids.
    return q("select max(id) from xt_alert")[0];
  }

  @Test
  public void sendReachesEachKindOfReceiver() throws Exception {
    // With no receiver_type, the only receiver is the sender, u1.
    send("self");
    send("all", "receiver_type", "2");
    send("dep", "receiver_type", "3");
    MockHttpServletRequest deps = request("receiver_type", "4", "send_type", "0", "alert_content", "deps");
    // The second department holds a quote and names no department, so only u3 of d2 is expected;
    // u4 is left out by its third value.
    deps.addParameter("receiver_dep", "d2", "x'y");
    alert.insertAlert(deps, session);
    send("users", "receiver_type", "5", "receiver_user", "u2");
    // receiver_type 5 with no receiver_user, and 4 below with no receiver_dep, must each add no
    // row.
    send("nobody", "receiver_type", "5");
    send("nobody", "receiver_type", "4");
    String receivers = "select receiver from xt_alert where alert_content=? order by receiver";
    assertArrayEquals(new String[] {"u1"}, q(receivers, "self"));
    assertArrayEquals(new String[] {"u1", "u2", "u3"}, q(receivers, "all"));
    assertArrayEquals(new String[] {"u1", "u2"}, q(receivers, "dep"));
    assertArrayEquals(new String[] {"u3"}, q(receivers, "deps"));
    assertArrayEquals(new String[] {"u2"}, q(receivers, "users"));
    assertEquals(0, q(receivers, "nobody").length);
  }

  @Test
  public void readDueAlertsAndDetail() throws Exception {
    String id = send("it's now");
    // Hour 9 and minute 05 are expected back as 09:05:00; a past date is due now, and the
    // far-future one below is not.
    send("past", "send_type", "1", "alert_date", "2020-01-02", "alert_time1", "9", "alert_time2", "05");
    send("future", "send_type", "1", "alert_date", "2999-01-02", "alert_time1", "9", "alert_time2", "05");
    String[] due = alert.getAlert(session);
    // 20 values are two due alerts of ten columns each: the past one sorts first, then the
    // immediate one, whose time due[13] must match the detail.
    assertEquals(20, due.length);
    assertEquals("2020-01-02 09:05:00", due[3]);
    assertEquals("past", due[4]);
    assertArrayEquals(new String[] {id, "01", "0", due[13], "it's now", "u1", "1", "0", "u1"},
        java.util.Arrays.copyOf(alert.getAlertDetail(request("id", id), session), 9));
    session.setAttribute("userId", "u2");
    // The same id read by another user gives an empty array.
    assertEquals(0, alert.getAlertDetail(request("id", id), session).length);
    alert.test();
  }

  @Test
  public void listCountsThenPagesNewestFirst() throws Exception {
    // 21 alerts, one per day at 08:00; days below 10 are passed without a leading zero.
    for (int day = 1; day <= 21; day++) {
      send("n" + day, "send_type", "1", "alert_date", "2020-01-" + day, "alert_time1", "8", "alert_time2", "00");
    }
    PageBean first = Alert.getAlertList(request(), session);
    assertEquals(21, first.rowCount);
    // The default page is 20 rows of 10 values with the newest first, so n21 leads and rowCount
    // still counts all 21.
    assertEquals(200, first.result.length);
    assertEquals("n21", first.result[4]);
    // Starting at row 20 leaves one row, n1, so the page holds 10 values.
    PageBean second = Alert.getAlertList(request("page_start", "20", "page_count", "21"), session);
    assertEquals(21, second.rowCount);
    assertEquals("n1", second.result[4]);
    assertEquals(10, second.result.length);
  }

  @Test
  public void clickRemindsLaterDeletesOrMarksReadAndAnswersTheSender() throws Exception {
    String id = send("a");
    // realert with a far-future time sets state 1 and moves alert_date; it also sends a type 04
    // reply from u1 to sender u3 holding reply_alert_content.
    alert.clickAlert(request("id", id, "clickType", "realert", "alert_date", "2999-01-01", "alert_time1", "10",
        "alert_time2", "30", "reply", "", "reply_alert_content", "ok", "sender", "u3"), session);
    assertArrayEquals(new String[] {"1", "2999-01-01 10:30:00"}, q("select state, alert_date from xt_alert where id=?", id));
    assertArrayEquals(new String[] {"04", "ok", "u1"},
        q("select alert_type_dm, alert_content, crt_user from xt_alert where receiver=? and alert_type_dm=?", "u3", "04"));

    // receipt 1 sets state 0 and sends u3 a type 05 alert whose content ends with CRLF and the old
    // content.
    alert.clickAlert(request("id", id, "receipt", "1", "old_alert_content", "a", "sender", "u3"), session);
    assertArrayEquals(new String[] {"0"}, q("select state from xt_alert where id=?", id));
    assertTrue(q("select alert_content from xt_alert where receiver=? and alert_type_dm=?", "u3", "05")[0].endsWith("\r\na"));

    // While logged in as u2, neither the click delete nor deleteAlert removes u1's alert.
    session.setAttribute("userId", "u2");
    alert.clickAlert(request("id", id, "clickType", "delete"), session);
    alert.deleteAlert(id, session);
    session.setAttribute("userId", "u1");
    assertEquals(1, q("select id from xt_alert where id=?", id).length);
    alert.clickAlert(request("id", id, "clickType", "delete"), session);
    assertEquals(0, q("select id from xt_alert where id=?", id).length);
  }

  @Test
  public void markReadAndDelete() throws Exception {
    String id = send("a");
    session.setAttribute("userId", "u2");
    // u2 marking u1's alert leaves state 1; only u1's own call sets it to 0.
    alert.updateAlertstate(request("id", id), session);
    assertArrayEquals(new String[] {"1"}, q("select state from xt_alert where id=?", id));
    session.setAttribute("userId", "u1");
    alert.updateAlertstate(request("id", id), session);
    assertArrayEquals(new String[] {"0"}, q("select state from xt_alert where id=?", id));
    alert.deleteAlert(id, session);
    assertEquals(0, q("select id from xt_alert").length);
  }

  @Test
  public void scheduleEntries() throws Exception {
    // The quote in the content must be stored as given; the receiver entry joins old and reply
    // content with labels and a br tag.
    alert.insertSchedule(request("schedule_date", "2020-01-02", "alert_content", "it's"), session);
    alert.insertreceiverSchedule(request("schedule_date", "2020-01-03", "old_alert_content", "a",
        "reply_alert_content", "b"), session);
    assertArrayEquals(new String[] {"2020-01-02", "日程安排来自提醒", "it's", "u1", "2020-01-03", "日程安排来自提醒",
        "提醒：a<br>回复：b", "u1"}, q("select schedule_date, title, content, crt_user from rc_schedule order by id"));
  }
}

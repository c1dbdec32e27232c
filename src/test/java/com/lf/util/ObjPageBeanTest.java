/*
 * Checks ObjPageBean paging, where page builds a bean from the total row count and a 1-based
 * current page.
 */
package com.lf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ObjPageBeanTest {

  private static ObjPageBean page(int sumCount, int startPage) {
    ObjPageBean bean = new ObjPageBean();
    bean.sum_count = sumCount;
    bean.start_page = startPage;
    return bean;
  }

  @Test
  public void limitStartAndSize() throws Exception {
    ObjPageBean bean = page(100, 3);
    bean.cols = 2;
    // Page 3 with cols 2 gives start (3-1)*20*2 = 80 and size 20*2 = 40.
    assertEquals("80", bean.getLimitStart());
    assertEquals("40", bean.getLimitNum());
  }

  @Test
  public void barOnAMiddlePageKeepsTheQuery() throws Exception {
    // 500 rows make 25 pages of 20. Page 15 shows numbers 11 to 20, with arrows to 10 and 21, and
    // links that keep the other query parameters. userSelectOrder is dropped, leaving an empty
    // "&&", and sum_count is appended.
    MockHttpServletRequest req = new MockHttpServletRequest("GET", "/crm/list.jsp");
    req.setQueryString("a=1&start_page=15&userSelectOrder=x&b=2");
    String bar = page(500, 15).getBar(req);
    String link = "href='/crm/list.jsp?a=1&start_page=%s&&b=2&sum_count=500' class='x_page_nav_link'>%s</a>";
    assertTrue(bar, bar.contains(String.format(link, "1", "首页")));
    assertTrue(bar.contains(String.format(link, "10", "&lt;&lt;")));
    assertTrue(bar.contains(String.format(link, "11", "11")));
    assertTrue(bar.contains("<strong>15</strong>"));
    assertTrue(bar.contains(String.format(link, "21", "&gt;&gt;")));
    assertTrue(bar.contains(String.format(link, "25", "尾页")));
    assertFalse(bar.contains(String.format(link, "21", "21")));
    assertFalse(bar.contains("userSelectOrder"));
    assertTrue(bar.endsWith("第 15 页/共 25 页</div>"));
    // 20 rows fit on one page, so there is no bar.
    assertEquals("", page(20, 1).getBar(req));
  }

  @Test
  public void barsForList() throws Exception {
    // 45 rows make 3 pages; on page 1 the first and back marks are plain text and the last link
    // goes to page 3.
    String bar = page(45, 1).getBarForList();
    assertTrue(bar, bar.contains("首页 &lt;&lt; "));
    assertTrue(bar.contains("go_list_page('45','3')"));
    assertTrue(bar.contains("<option value='1' selected>第 1 页</option>"));
    assertTrue(bar.contains("&gt;&gt;  尾页 "));

    // The zh form returns two strings; on the last page next is disabled and back links to page 2.
    String[] bars = page(45, 3).getBarForList("zh");
    assertTrue(bars[0], bars[0].contains("go_list_page('45','2')\">上一页"));
    assertTrue(bars[0].contains("<span class=\"disabled\">下一页</span>"));
    assertTrue(bars[1].contains("共 3 页"));
    assertTrue(bars[1].contains("<option value='3' selected>"));
    assertEquals("", page(20, 1).getBarForList("zh")[1]);
  }

  @Test
  public void setUrlParmReplacesAppendsAndDropsUserSelectOrder() {
    // A null query gives just the pair, an existing key is replaced in place, and userSelectOrder
    // is removed before the pair is appended.
    assertEquals("start_page=2", ObjPageBean.setUrlParm(null, "start_page", "2"));
    assertEquals("a=1&start_page=5&b=3", ObjPageBean.setUrlParm("a=1&start_page=2&b=3", "start_page", "5"));
    assertEquals("a=1&&b=2&start_page=5", ObjPageBean.setUrlParm("a=1&userSelectOrder=x&b=2", "start_page", "5"));
  }
}

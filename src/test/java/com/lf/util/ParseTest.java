/*
 * Each test recreates the report tables from the SQL Server script and seeds two pages with the
 * same two rows of values. P1 is seeded at column offset 3 and row offset 2, P2 at offset 1 and 1.
 * doParse compiles each formula row into usql, a query that returns a column and row for the first
 * failing cell. It also adds a row with id 1000000 plus the id.
 */
package com.lf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lf.Hosts;
import com.lf.lfbase.service.Api;
import com.lf.sql.SelectProcessBean;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Parse runs in pack mode, through the pool on the report database (H2 in SQL Server mode). */
public class ParseTest {
  private static final String P1 = "第一表之一";
  private static final String P2 = "第一表之二";
  // the values of 甲1 to 甲22 in 编号1 and 编号2, the same on both pages
  private static final int[][] ROWS = {
      {5, 5, 7, 3, 4, 10, 1, 2, 3, 4, 6, 6, 6, 2, 5, 3, 9, 8, 0, 0, 0, 9},
      {5, 6, 7, 3, 4, 11, 1, 2, 3, 4, 6, 6, 7, 2, 5, 3, 7, 8, 0, 0, 0, 9}};

  @Before
  public void report() throws Exception {
    Hosts.init();
    Api.isPack = true;
    Hosts.sql("drop table if exists report_formular", "drop table if exists report_position",
        "drop table if exists report_data", Hosts.script("/report-mssql.sql"));
    Hosts.insert("report_position", "g", P1, 3, 2);
    Hosts.insert("report_position", "g", P2, 1, 1);
    for (int r = 0; r < ROWS.length; r++) {
      for (int c = 0; c < ROWS[r].length; c++) {
        Hosts.insert("report_data", "dwcode", "g", P1, c + 3, r + 2, ROWS[r][c]);
        Hosts.insert("report_data", "dwcode", "g", P2, c + 1, r + 1, ROWS[r][c]);
      }
    }
  }

  @After
  public void container() {
    Api.isPack = false;
  }

  /**
   * Each formula row holds the id, group g, the page, "1", the formula text, its kind and four
   * nulls.
   */
  private static void formula(int id, String page, String formula, String type) throws Exception {
    Hosts.insert("report_formular", id, "g", page, "1", formula, type, null, null, null, null);
  }

  @Test
  public void compiledChecksFindTheCellsThatBreakEachFormula() throws Exception {
    String[][] formulas = {
        {"1", "甲1=甲2", "3,3", "1,2"},
        {"2", "甲3=甲（4+5）", "", ""},
        {"3", "甲6=甲(7+……+10)", "8,3", "6,2"},
        {"4", "甲11=甲12=甲13", "13,3", "11,2"},
        {"5", "甲14=甲15—甲16", "", ""},
        {"6", "甲17≥甲18", "19,3", "17,2"},
        {"10", "甲1=甲2（注：不+甲22）", "3,3", "1,2"}};
    Map<String, String> expected = new HashMap<String, String>();
    for (String[] f : formulas) {
      formula(Integer.parseInt(f[0]), P1, f[1], "表内关系");
      expected.put(f[0], f[2]);
      expected.put(String.valueOf(1000000 + Integer.parseInt(f[0])), f[3]);
    }
    formula(7, P1, P1 + "甲1编号2=" + P2 + "甲4编1+" + P2 + "的甲5编号1", "表间关系");
    formula(8, P1, P1 + "甲3编号1=" + P2 + "甲4编号1+" + P2 + "甲5编号1", "表间关系");
    formula(9, P2, "甲栏数据关系同第一表之一", "表内关系");
    // In row 2, P1 column 1 holds 5, while P2 columns 4 and 5 in row 1 add to 7, so both rows
    // report 3,3; formula 8 gives 7 = 3 + 4 and finds nothing.
    expected.put("7", "3,3");
    expected.put("1000007", "3,3");
    expected.put("8", "");
    expected.put("1000008", "");

    // The second run must not add duplicate rows, or the row count below would double.
    Parse.doParse();
    Parse.doParse();
    // Formula 9 names no cells and is left out of the check.
    String[] rows = SelectProcessBean.execSelect("select id, usql from report_formular where id<>9");
    assertEquals(expected.size() * 2, rows.length);
    for (int i = 0; i < rows.length; i += 2) {
      String[] cells = SelectProcessBean.execSelect(rows[i + 1]);
      String found = cells.length == 0 ? "" : cells[0] + "," + cells[1];
      assertEquals(rows[i] + ": " + rows[i + 1], expected.get(rows[i]), found);
      assertTrue(cells.length <= 2);
    }
  }

  @Test
  public void leftSideThatIsNotANumberThrows() throws Exception {
    // A left-hand column that is not a number must make doParse throw with a message starting
    // Part1.
    formula(1, P1, "甲x=甲2", "表内关系");
    try {
      Parse.doParse();
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().startsWith("Part1"));
    }
  }
}

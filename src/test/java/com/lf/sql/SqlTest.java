/*
 * Checks the sql package on lf_t1, rebuilt before each test with four rows whose names are a, SQL
 * null, empty text and the text null, and on procedure lf_two_sets, which returns two result sets.
 * The last test covers where connections come from: JNDI in container mode, the pool on an
 * in-memory H2 in pack mode, and a data source that hands out none.
 */
package com.lf.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lf.Hosts;
import com.lf.lfbase.service.Api;

import java.sql.BatchUpdateException;
import java.sql.Connection;

import org.junit.Before;
import org.junit.Test;

public class SqlTest {

  @Before
  public void table() throws Exception {
    Hosts.init();
    Hosts.sql("drop table if exists lf_t1",
        "create table lf_t1 (id int primary key, name varchar(20), flag char(1))",
        "drop procedure if exists lf_two_sets",
        "create procedure lf_two_sets() begin select id, name from lf_t1 where id<3 order by id;"
            + " select flag from lf_t1 where id=1; end");
    Hosts.insert("lf_t1", 1, "a", "1");
    Hosts.insert("lf_t1", 2, null, "0");
    Hosts.insert("lf_t1", 3, "", "1");
    Hosts.insert("lf_t1", 4, "null", "0");
  }

  private static String[] ids() throws Exception {
    return SelectProcessBean.execSelect("select id from lf_t1 order by id");
  }

  @Test
  public void queryFlattensRowsAndBlanksNullEmptyAndNullText() throws Exception {
    // Null, empty and the text null all come back as an empty string, and each row's values follow
    // each other in one array.
    assertArrayEquals(new String[] {"1", "a", "2", "", "3", "", "4", ""},
        SelectProcessBean.execSelect("select id, name from lf_t1 order by id", 30));
    // Type names match in any case; the empty String parameter matches only row 3, the one with
    // empty text rather than null.
    assertArrayEquals(new String[] {"3"}, SelectProcessBean.execSelect(
        "select id from lf_t1 where flag=? and id>? and name=?",
        new String[][] {{"char", "1"}, {"INT", "1"}, {"String", ""}}));
    assertEquals(0, SelectProcessBean.execSelect("select id from lf_t1 where id>9").length);
  }

  @Test
  public void updatePlainAndTyped() throws Exception {
    assertEquals(1, UpdateProcessBean.execUpdate("update lf_t1 set name='b' where id=1"));
    // flag 1 and id below 9 match rows 1 and 3, so the count is 2.
    assertEquals(2, UpdateProcessBean.execUpdate("update lf_t1 set name=? where flag=? and id<?",
        new String[][] {{"String", "x"}, {"char", "1"}, {"int", "9"}}));
    assertArrayEquals(new String[] {"x", "", "x", ""},
        SelectProcessBean.execSelect("select name from lf_t1 order by id"));
  }

  @Test
  public void updateRunsNothingUnlessGbk() throws Exception {
    // update_des is static; with any value but GBK, every update form runs nothing and returns 0.
    // The finally restores GBK so later tests are not affected.
    UpdateProcessBean.update_des = "UTF-8";
    try {
      assertEquals(0, UpdateProcessBean.execUpdate("delete from lf_t1"));
      assertEquals(0, UpdateProcessBean.execUpdate("delete from lf_t1 where id=?", new String[][] {{"int", "1"}}));
      UpdateProcessBean.execUpdateTransaction(new String[] {"delete from lf_t1"});
    } finally {
      UpdateProcessBean.update_des = "GBK";
    }
    assertEquals(4, ids().length);
  }

  @Test
  public void unknownTypeNameThrows() throws Exception {
    // long is not an accepted type name; both beans must throw before running anything, and the
    // update's message ends with the name.
    String[][] values = {{"long", "1"}};
    try {
      SelectProcessBean.execSelect("select id from lf_t1 where id=?", values);
      fail();
    } catch (IllegalArgumentException e) {
    }
    try {
      UpdateProcessBean.execUpdate("delete from lf_t1 where id=?", values);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("long"));
    }
    assertEquals(4, ids().length);
  }

  @Test
  public void transactionCommitsAllOrNone() throws Exception {
    UpdateProcessBean.execUpdateTransaction(new String[] {
        "insert into lf_t1 (id) values (10)", "update lf_t1 set name='t' where id=10"});
    assertArrayEquals(new String[] {"t"}, SelectProcessBean.execSelect("select name from lf_t1 where id=10"));
    try {
      // The second insert repeats key 1, so the batch fails and the insert of 11 is rolled back
      // with it.
      UpdateProcessBean.execUpdateTransaction(new String[] {"insert into lf_t1 (id) values (11)",
          "insert into lf_t1 (id) values (1)", "insert into lf_t1 (id) values (12)"});
      fail();
    } catch (BatchUpdateException e) {
    }
    assertArrayEquals(new String[] {"1", "2", "3", "4", "10"}, ids());
  }

  @Test
  public void storedProcedures() throws Exception {
    // execSp returns only the first result set flattened; execSp1 returns one array per set.
    assertArrayEquals(new String[] {"1", "a", "2", ""}, SpProcessBean.execSp("{call lf_two_sets()}"));
    String[][] sets = SpProcessBean.execSp1("{call lf_two_sets()}");
    assertEquals(2, sets.length);
    assertArrayEquals(new String[] {"1"}, sets[1]);
    // Page 2 of size 3 over ids 4, 3, 2, 1 holds only 1; page 1 holds 4, 3, 2.
    String[][] page = SpProcessBean.execSpForGetPage("select id from lf_t1 order by id desc", 2, 3);
    assertEquals(1, page.length);
    assertArrayEquals(new String[] {"1"}, page[0]);
    assertArrayEquals(new String[] {"4", "3", "2"},
        SpProcessBean.execSpForGetPage("select id from lf_t1 order by id desc", 1, 3)[0]);
  }

  @Test
  public void connectionsFromJndiFromThePoolOrNone() throws Exception {
    Connection con = GetJdbcConnection.getConnection();
    assertTrue(con.getMetaData().getURL().startsWith("jdbc:mariadb:"));
    con.close();
    // isPack is static, so the finally must reset it for the other tests.
    Api.isPack = true;
    try {
      con = GetJdbcConnection.getConnection();
      assertTrue(con.getMetaData().getURL().startsWith("jdbc:h2:mem:report"));
      con.close();
      assertArrayEquals(new String[] {"2"}, SelectProcessBean.execSelect("select 1+1"));
      DBConnectionPoolFactory.printDriverStats();
    } finally {
      Api.isPack = false;
    }
    // With up false the data source returns null, and getConnection is expected to throw with the
    // server-busy message.
    Hosts.up = false;
    try {
      GetJdbcConnection.getConnection();
      fail();
    } catch (Exception e) {
      assertEquals("服务器数据库忙，请稍后再试！", e.getMessage());
    } finally {
      Hosts.up = true;
    }
  }
}

package com.lf.crm;

/**
 * One page of a list: result holds the page's rows flattened, resultCols values a row.
 */
public class PageBean {
  public int rowsPerPage;
  public int resultCols;
  // offset of the page's first row
  public int start;
  // rows of the whole list
  public int rowCount;
  public String[] result;
}

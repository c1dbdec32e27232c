-- The CRM database's schema, for MariaDB (the application's pages use the MySQL dialect).

-- getPage(sql, pageIndex, pageSize): page pageIndex (the first page is 1) of the rows of the query sql,
-- pageSize rows a page, as one result set.
DROP PROCEDURE IF EXISTS getPage;
CREATE PROCEDURE getPage(IN page_sql TEXT, IN page_index INT, IN page_size INT)
BEGIN
  SET @page_sql = CONCAT(page_sql, ' limit ?, ?');
  SET @page_start = (page_index - 1) * page_size;
  SET @page_size = page_size;
  PREPARE page_statement FROM @page_sql;
  EXECUTE page_statement USING @page_start, @page_size;
  DEALLOCATE PREPARE page_statement;
END;

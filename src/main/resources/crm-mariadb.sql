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

-- Users: alerts go to the enabled ones.
CREATE TABLE IF NOT EXISTS xt_users (
  id VARCHAR(50) PRIMARY KEY,
  department_dm VARCHAR(50),
  enabled CHAR(1)
);

-- Alerts between users; Alert.getAlertList reads these ten columns in this order.
CREATE TABLE IF NOT EXISTS xt_alert (
  id INT AUTO_INCREMENT PRIMARY KEY,
  alert_type_dm VARCHAR(10),
  send_type CHAR(1),
  alert_date DATETIME,
  alert_content TEXT,
  receiver VARCHAR(50),
  state CHAR(1),
  receipt CHAR(1),
  crt_user VARCHAR(50),
  crt_time DATETIME
);

-- Schedule entries, filled in this order by Alert.insertSchedule and insertreceiverSchedule; the
-- columns that they leave blank are named by position.
CREATE TABLE IF NOT EXISTS rc_schedule (
  id VARCHAR(50) PRIMARY KEY,
  schedule_date VARCHAR(50),
  c03 VARCHAR(255), c04 VARCHAR(255), c05 VARCHAR(255), c06 VARCHAR(255), c07 VARCHAR(255),
  c08 VARCHAR(255), c09 VARCHAR(255), c10 VARCHAR(255), c11 VARCHAR(255), c12 VARCHAR(255),
  c13 VARCHAR(255), c14 VARCHAR(255),
  title VARCHAR(255),
  content TEXT,
  c17 VARCHAR(255), c18 VARCHAR(255), c19 VARCHAR(255), c20 VARCHAR(255), c21 VARCHAR(255),
  crt_user VARCHAR(50),
  crt_time VARCHAR(50),
  upd_time VARCHAR(50),
  c25 VARCHAR(255), c26 VARCHAR(255)
);

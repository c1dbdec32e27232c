-- The finance/report database's tables that Parse reads and writes (SQL Server).

-- Report formulas; Parse reads rows of these ten columns in this order, and writes the check SQL into usql.
CREATE TABLE report_formular (
  id INT PRIMARY KEY,
  ugroup_id VARCHAR(50),
  upage VARCHAR(50),
  row_index VARCHAR(50),
  formular VARCHAR(1000),
  utype VARCHAR(50),
  check_type VARCHAR(50),
  usql VARCHAR(8000),
  start VARCHAR(50),
  item VARCHAR(50)
);

-- Where 甲1 (j1col) and 编号1 (bhrow) stand on each page of a report group.
CREATE TABLE report_position (
  ugroup_id VARCHAR(50),
  upage VARCHAR(50),
  j1col INT,
  bhrow INT
);

-- The cells of the reports, per unit (udw).
CREATE TABLE report_data (
  udw VARCHAR(50),
  ugroup_id VARCHAR(50),
  upage VARCHAR(50),
  ucol INT,
  urow INT,
  uvalue DECIMAL(18, 2)
);

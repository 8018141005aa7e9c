-- Schema of the collector's middle database CollectMid (H2 in MODE=MySQL here; any JDBC database
-- with the same tables will do). Run once from 002_collect/ (see the README):
--   java -cp ... org.h2.tools.RunScript -url "jdbc:h2:./data/collect;MODE=MySQL" -user sa -script script/CollectFrame.sql

-- collector tasks: S_CLAZZ is the Quartz job class, S_TIMER seconds between firings or a cron
-- expression, I_COLLECTOR_CONF_ID the start config (JSON) in T_CF_COLLECTOR_CONFIG, S_PARAMS a
-- JSON object of extra job parameters; only rows with I_ACTIVATE = 1 are started
CREATE TABLE T_CF_TASK (
  S_TASK_ID           VARCHAR(64)  NOT NULL PRIMARY KEY,
  S_CLAZZ             VARCHAR(256) NOT NULL,
  S_CODE              VARCHAR(128),
  S_IP                VARCHAR(64),
  I_PORT              INT,
  S_TIMER             VARCHAR(64)  NOT NULL,
  S_URL               VARCHAR(512),
  S_PARAMS            VARCHAR(2000),
  I_COLLECTOR_CONF_ID INT,
  I_ACTIVATE          INT DEFAULT 1 NOT NULL
);

-- start configs; for a socket task the JSON keys (every value a quoted string) are ip, port,
-- recvCharset, sendCharset, recvDelimiter, sendDelimiter, hbTime (heartbeat period, ms),
-- overTime (connect timeout, ms), readBuffSize ...
CREATE TABLE T_CF_COLLECTOR_CONFIG (
  I_ID     INT NOT NULL PRIMARY KEY,
  S_CONFIG VARCHAR(4000)
);

INSERT INTO T_CF_COLLECTOR_CONFIG (I_ID, S_CONFIG) VALUES (1,
  '{"ip":"127.0.0.1", "port":"9998", "recvCharset":"UTF-8", "sendCharset":"UTF-8", "recvDelimiter":"\n", "sendDelimiter":"\n", "hbTime":"10000", "overTime":"5000"}');

-- the sample socket task: every 10 seconds it checks its connection and reconnects when lost
INSERT INTO T_CF_TASK (S_TASK_ID, S_CLAZZ, S_CODE, S_IP, I_PORT, S_TIMER, S_URL, S_PARAMS, I_COLLECTOR_CONF_ID, I_ACTIVATE)
  VALUES ('socket_demo', 'com.solretec.frame.collect.connect.client.SocketClient', NULL, '127.0.0.1', 9998, '10', NULL, NULL, 1, 1);

-- sample target tables of conf/CollectFrame_conf.xml (ruleTables)
CREATE TABLE T_CF_ALARM (
  I_ID        INT NOT NULL PRIMARY KEY,
  S_ALARM_ID  VARCHAR(32),
  I_LEVEL     INT,
  S_NE        VARCHAR(64),
  S_TEXT      VARCHAR(256),
  S_TAGS      VARCHAR(256),
  S_TYPE      VARCHAR(16),
  D_DATE      DATE,
  D_RECV_TIME TIMESTAMP
);

CREATE TABLE T_CF_PERF (
  I_ID        INT NOT NULL PRIMARY KEY,
  S_NE        VARCHAR(64),
  I_CPU       INT,
  I_MEM_KB    INT,
  I_TOTAL     INT,
  I_DIFF      INT,
  I_RATIO     INT,
  I_REST      INT,
  D_RECV_TIME TIMESTAMP
);

-- sample stored procedure for <procedures>: writes the row counts of the target tables to
-- T_CF_PROC_LOG. In H2 a procedure is a Java static method declared with CREATE ALIAS (here
-- stubs.h2.CollectProcedures.stat, on the collector's class path); in MySQL it would be a
-- CREATE PROCEDURE P_CF_STAT() with the same INSERT.
CREATE TABLE T_CF_PROC_LOG (
  D_RUN_TIME  TIMESTAMP,
  I_ALARM_NUM INT,
  I_PERF_NUM  INT
);

CREATE ALIAS P_CF_STAT FOR "stubs.h2.CollectProcedures.stat";

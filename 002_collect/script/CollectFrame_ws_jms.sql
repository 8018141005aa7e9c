-- Web-service and JMS tasks of the collector, for the CollectMid database made by CollectFrame.sql
-- (run it after that script, from 002_collect/, see the README):
--   java -cp ... org.h2.tools.RunScript -url "jdbc:h2:./data/collect;MODE=MySQL" -user sa -script script/CollectFrame_ws_jms.sql

-- start configs of the JMS tasks (JMSClient reads ip, port, username, password; every value a
-- quoted string). Id 3 is malformed JSON on purpose: the task jms_badconf reports it.
INSERT INTO T_CF_COLLECTOR_CONFIG (I_ID, S_CONFIG) VALUES (2,
  '{"ip":"127.0.0.1", "port":"61616", "username":"jms", "password":"jms"}');
INSERT INTO T_CF_COLLECTOR_CONFIG (I_ID, S_CONFIG) VALUES (3,
  '{"ip":"127.0.0.1", "port":"61616"');

-- web-service task: every 5 seconds calls operation S_CODE of the service whose WSDL is at S_URL;
-- the keys of S_PARAMS are sent as named string arguments
INSERT INTO T_CF_TASK (S_TASK_ID, S_CLAZZ, S_CODE, S_IP, I_PORT, S_TIMER, S_URL, S_PARAMS, I_COLLECTOR_CONF_ID, I_ACTIVATE)
  VALUES ('ws_demo', 'com.solretec.frame.collect.connect.client.WebservicesClient', 'getMsg', NULL, NULL, '5',
  'http://127.0.0.1:8089/msg?wsdl', '{"client":"ws_demo"}', NULL, 1);

-- JMS task: its first firing connects with start config 2 and then receives every message;
-- later firings do nothing while the client exists
INSERT INTO T_CF_TASK (S_TASK_ID, S_CLAZZ, S_CODE, S_IP, I_PORT, S_TIMER, S_URL, S_PARAMS, I_COLLECTOR_CONF_ID, I_ACTIVATE)
  VALUES ('jms_demo', 'com.solretec.frame.collect.connect.client.JMSClient', NULL, NULL, NULL, '10', NULL, NULL, 2, 1);

-- JMS task with the malformed start config 3, off (I_ACTIVATE = 0); set I_ACTIVATE = 1 to see the
-- failure reported at each firing
INSERT INTO T_CF_TASK (S_TASK_ID, S_CLAZZ, S_CODE, S_IP, I_PORT, S_TIMER, S_URL, S_PARAMS, I_COLLECTOR_CONF_ID, I_ACTIVATE)
  VALUES ('jms_badconf', 'com.solretec.frame.collect.connect.client.JMSClient', NULL, NULL, NULL, '10', NULL, NULL, 3, 0);

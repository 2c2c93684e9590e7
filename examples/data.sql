-- Example rows (on top of schema.sql): the central framework FW01/M1 of framework set SET1 and the supervisor
-- SUPER1 that starts it with examples/startPP.sh, both on this host (127.0.0.1), talking over the TIB stand-in
-- (relay on 127.0.0.1:7500). Paths are relative to the repo root, where the programs run.

-- the member, its state (DOWN: not running) and its supervisor; SHELL_PATH is the absolute path of startPP.sh,
-- found from this database's path (target/db/pp)
INSERT INTO framework_mst_pp VALUES (1, 'SET1', 'FW01', 'M1', '127.0.0.1',
	REPLACE(DATABASE_PATH(), '/target/db/pp', '/examples/startPP.sh'), 1, 'Y', 'N', 1);
INSERT INTO framework_mst_status_pp (framework_id, member_id, status) VALUES ('FW01', 'M1', 'DOWN');
INSERT INTO multi_supervisor_mst_pp VALUES (1, 'SUPER1', '127.0.0.1', NULL);

-- configuration items with their properties: of FW01/M1, then of SUPER1 (supervisor_rawid 1), whose FAILOVER items
-- FW01 reads too
INSERT INTO config_mst_pp VALUES (1, 'SET1', 'FW01', 'M1', NULL, 'SYSTEM', 'DEFAULT');
INSERT INTO config_property_mst_pp VALUES (1, 'DAS', 'PP');
INSERT INTO config_property_mst_pp VALUES (1, 'DAS.LOGGER', 'framework');
INSERT INTO config_mst_pp VALUES (2, 'SET1', 'FW01', 'M1', NULL, 'SYSTEM', 'CLUSTER');
INSERT INTO config_property_mst_pp VALUES (2, 'TYPE', 'PrireDex.PeakPerformance.Framework.MonitoringConnectivity');
INSERT INTO config_property_mst_pp VALUES (2, 'DAS', 'PP');
INSERT INTO config_mst_pp VALUES (3, 'SET1', 'FW01', 'M1', NULL, 'SYSTEM', 'PERFORMANCE');
INSERT INTO config_property_mst_pp VALUES (3, 'MODE', 'OFF');
INSERT INTO config_mst_pp VALUES (15, 'SET1', 'FW01', 'M1', NULL, 'SYSTEM', 'XML_WORKFLOW');
INSERT INTO config_property_mst_pp VALUES (15, 'MODE', 'ON');
INSERT INTO config_mst_pp VALUES (4, 'SET1', 'FW01', 'M1', NULL, 'LOGGERS', 'DEFAULT');
INSERT INTO config_property_mst_pp VALUES (4, 'NAME', 'framework');
INSERT INTO config_property_mst_pp VALUES (4, 'DIRECTORY', 'target/log');
INSERT INTO config_property_mst_pp VALUES (4, 'BUFFER_COUNT', '1');
INSERT INTO config_mst_pp VALUES (5, 'SET1', 'FW01', 'M1', NULL, 'LOGGER', 'framework');
INSERT INTO config_property_mst_pp VALUES (5, 'DIRECTORY', 'target/log');
INSERT INTO config_property_mst_pp VALUES (5, 'MODE', 'DEBUG');
INSERT INTO config_property_mst_pp VALUES (5, 'START_MODE', 'APPEND');
INSERT INTO config_mst_pp VALUES (6, 'SET1', 'FW01', 'M1', NULL, 'LOGGER', 'APP1');
INSERT INTO config_property_mst_pp VALUES (6, 'DIRECTORY', 'target/log');
INSERT INTO config_property_mst_pp VALUES (6, 'MODE', 'DEBUG');
INSERT INTO config_property_mst_pp VALUES (6, 'START_MODE', 'APPEND');
INSERT INTO config_mst_pp VALUES (7, 'SET1', 'FW01', 'M1', NULL, 'DAS', 'PP');
INSERT INTO config_property_mst_pp VALUES (7, 'TYPE_INFO', 'org.h2.Driver');
INSERT INTO config_property_mst_pp VALUES (7, 'SERVICE_INFO', 'jdbc:h2:tcp://localhost:9092/./target/db/pp;MODE=Oracle');
INSERT INTO config_property_mst_pp VALUES (7, 'USER', 'sa');
INSERT INTO config_property_mst_pp VALUES (7, 'PASSWORD', '');
INSERT INTO config_property_mst_pp VALUES (7, 'MIN', '1');
INSERT INTO config_property_mst_pp VALUES (7, 'MAX', '5');
INSERT INTO config_mst_pp VALUES (14, 'SET1', 'FW01', 'M1', NULL, 'CONNECTIVITY', 'HOST');
INSERT INTO config_property_mst_pp VALUES (14, 'TYPE', 'APP1.LineConnectivity');
INSERT INTO config_property_mst_pp VALUES (14, 'PORT', '7001');
INSERT INTO config_property_mst_pp VALUES (14, 'LOGGER', 'framework');
INSERT INTO config_mst_pp VALUES (8, 'SET1', 'FW01', 'M1', NULL, 'APPLICATION', 'APP1');
INSERT INTO config_property_mst_pp VALUES (8, 'FACTORY_TYPE', 'APP1.App1Factory');
INSERT INTO config_property_mst_pp VALUES (8, 'WORKFLOW_TYPE', 'CODE');
INSERT INTO config_property_mst_pp VALUES (8, 'LOGGER', 'APP1');
INSERT INTO config_property_mst_pp VALUES (8, 'DAS', 'PP');
INSERT INTO config_mst_pp VALUES (9, 'SET1', 'FW01', 'M1', NULL, 'FAILOVER', 'MONITORING');
INSERT INTO config_property_mst_pp VALUES (9, 'TYPE', 'ETC');
INSERT INTO config_mst_pp VALUES (10, NULL, NULL, NULL, 1, 'FAILOVER', 'SUPERVISOR');
INSERT INTO config_property_mst_pp VALUES (10, 'PPMON_INTERVAL', '10');
INSERT INTO config_property_mst_pp VALUES (10, 'ADD_INTERVAL', '5');
INSERT INTO config_property_mst_pp VALUES (10, 'DB_DOWN_KILL', 'T');
INSERT INTO config_property_mst_pp VALUES (10, 'MSG_DOWN_KILL', 'T');
INSERT INTO config_mst_pp VALUES (11, NULL, NULL, NULL, 1, 'FAILOVER', 'SERVER_CHANNEL');
INSERT INTO config_property_mst_pp VALUES (11, 'BUS_TYPE', 'TIB');
INSERT INTO config_property_mst_pp VALUES (11, 'SUBJECT', 'PP.SERVER');
INSERT INTO config_property_mst_pp VALUES (11, 'SERVICE', '7500');
INSERT INTO config_property_mst_pp VALUES (11, 'NETWORK', ';');
INSERT INTO config_property_mst_pp VALUES (11, 'DAEMON', 'tcp:7500');
INSERT INTO config_mst_pp VALUES (12, NULL, NULL, NULL, 1, 'FAILOVER', 'CLIENT_CHANNEL');
INSERT INTO config_property_mst_pp VALUES (12, 'BUS_TYPE', 'TIB');
INSERT INTO config_property_mst_pp VALUES (12, 'SUBJECT', 'PP.CLIENT');
INSERT INTO config_property_mst_pp VALUES (12, 'SERVICE', '7500');
INSERT INTO config_property_mst_pp VALUES (12, 'NETWORK', ';');
INSERT INTO config_property_mst_pp VALUES (12, 'DAEMON', 'tcp:7500');
INSERT INTO config_mst_pp VALUES (13, NULL, NULL, NULL, 1, 'LOGGER', 'supervisor');
INSERT INTO config_property_mst_pp VALUES (13, 'DIRECTORY', 'target/log');
INSERT INTO config_property_mst_pp VALUES (13, 'MODE', 'DEBUG');

-- the XML workflow that the debug runner (which runs applications as XML workflows) runs for APP1's messages
INSERT INTO xml_workflow_mst_pp VALUES ('APP1', 'GENERAL', 'PeakPerformance', 'USER_COMMAND',
	'hello;APP1.App1Activity;Log;text=Hello from APP1');

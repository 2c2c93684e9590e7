-- PeakPerformance: the tables that DatabaseSupport.QueryManager's queries touch (Oracle; H2 in MODE=Oracle).

-- framework members (FID/MID), the supervisor that watches each, and their state
CREATE TABLE framework_mst_pp (rawid NUMBER, framework_set_id VARCHAR2(100), framework_id VARCHAR2(100), member_id VARCHAR2(100), server_ip VARCHAR2(100),
	shell_path VARCHAR2(1000), priority NUMBER, supervisor_start_yn VARCHAR2(1), failover_yn VARCHAR2(1), supervisor_rawid NUMBER);
CREATE TABLE framework_mst_status_pp (framework_id VARCHAR2(100), member_id VARCHAR2(100), pid VARCHAR2(100), status VARCHAR2(20),
	act_dtts DATE, last_update_by NUMBER);
CREATE TABLE framework_hst_status_pp (create_by NUMBER, server_ip VARCHAR2(100), framework_id VARCHAR2(100), member_id VARCHAR2(100), message VARCHAR2(2048), create_dtts DATE);
CREATE TABLE monitoring_hst_pp (create_by NUMBER, server_ip VARCHAR2(100), framework_id VARCHAR2(100), member_id VARCHAR2(100), item_type VARCHAR2(100),
	item_id VARCHAR2(1000), item_value NUMBER, usl NUMBER, description VARCHAR2(1000), create_dtts DATE);

-- configuration items (item_type.item_name) of a framework member, of all members (member_id '*'), of a framework set
-- (framework_id '*'), or of a supervisor (supervisor_rawid); and their properties
CREATE TABLE config_mst_pp (rawid NUMBER, framework_set_id VARCHAR2(100), framework_id VARCHAR2(100), member_id VARCHAR2(100), supervisor_rawid NUMBER,
	item_type VARCHAR2(100), item_name VARCHAR2(100));
CREATE TABLE config_property_mst_pp (config_rawid NUMBER, property_name VARCHAR2(100), property_value VARCHAR2(4000));

-- supervisors and their state
CREATE TABLE multi_supervisor_mst_pp (rawid NUMBER, supervisor_name VARCHAR2(100), server_ip VARCHAR2(100), pid_info VARCHAR2(1000));
CREATE TABLE multi_supervisor_mst_status_pp (supervisor_rawid NUMBER, pid VARCHAR2(100), status VARCHAR2(20), create_by NUMBER, last_update_by NUMBER);
CREATE TABLE user_authority_mst_pp (email_address VARCHAR2(200));

-- workflow call monitoring: what each framework's workflows must see, and per equipment when they last did
CREATE TABLE wcm_mst_pp (rawid NUMBER, framework_id VARCHAR2(100), workflow_model_name VARCHAR2(1000), worker_type VARCHAR2(2), message VARCHAR2(1000),
	"INTERVAL" NUMBER, add_interval NUMBER, enable_yn VARCHAR2(1));
CREATE TABLE wcm_status_pp (rawid NUMBER, wcm_rawid NUMBER, eqp_id VARCHAR2(100), status VARCHAR2(20), retry_count NUMBER, enable_yn VARCHAR2(1),
	last_process_dtts DATE);

-- application code, serial queues, equipment models, FWG agents
CREATE TABLE runtime_code_pp (application_name VARCHAR2(200), code_type VARCHAR2(100), binary_code BLOB, last_update_dtts DATE);
CREATE TABLE buildtime_code_pp (application_name VARCHAR2(200), module_name VARCHAR2(200), source_code CLOB);
CREATE TABLE custom_serial_queue_pp (application_name VARCHAR2(200), custom_key VARCHAR2(200), queue_name VARCHAR2(200));
CREATE TABLE equipment_mst_pp (eqp_id VARCHAR2(100), model_name VARCHAR2(100));
CREATE TABLE fwg_modeling_mst_pp (framework_id VARCHAR2(100), member_id VARCHAR2(100), name VARCHAR2(100), ip VARCHAR2(100), port NUMBER);

-- XML workflows of the workflow engine (stand-in in stubs/PrireDex/Workflow/Engine): one definition per application,
-- model type, model name and method
CREATE TABLE xml_workflow_mst_pp (application_name VARCHAR2(100), model_type VARCHAR2(50), model_name VARCHAR2(100), method_id VARCHAR2(100),
	workflow_code CLOB);

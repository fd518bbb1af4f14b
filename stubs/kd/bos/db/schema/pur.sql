CREATE TABLE IF NOT EXISTS t_mal_initconfig (fid BIGINT PRIMARY KEY, fdatasourceid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_mal_ecaddress (fid BIGINT PRIMARY KEY, fplatform VARCHAR(20) DEFAULT '', fnumber VARCHAR(50) DEFAULT '', fname VARCHAR(100) DEFAULT '', flevel INT DEFAULT 0, fparentid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_mal_ecaddressrelation (fid BIGINT PRIMARY KEY, fplatform VARCHAR(20) DEFAULT '', fecaddressid BIGINT DEFAULT 0, fadmindivisionid BIGINT DEFAULT 0);

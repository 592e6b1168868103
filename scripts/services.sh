#!/bin/bash
# Installs (when missing) and starts the services the tests need: MariaDB with the database
# `security` (user `security`, password `security`) on localhost:3306, and snmpd on 127.0.0.1:161.
set -e
if ! command -v mysqld >/dev/null || ! command -v snmpd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server snmpd
fi
if ! mysqladmin ping >/dev/null 2>&1; then
    service mariadb start
fi
mysql -e "CREATE DATABASE IF NOT EXISTS security;
CREATE USER IF NOT EXISTS 'security'@'localhost' IDENTIFIED BY 'security';
GRANT ALL ON security.* TO 'security'@'localhost';"
if ! pgrep -x snmpd >/dev/null; then
    snmpd -Lf /tmp/snmpd.log -p /tmp/snmpd.pid
fi
